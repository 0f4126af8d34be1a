/*
 * Injects a ShareTargetFragment by running the ListFragment injector and then setting its logger
 * field, which onListItemClick uses for debug and wtf messages.
 */
package com.cytaza.chime.fragments;

import android.app.ListFragment;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ShareTargetFragment_MembersInjector implements MembersInjector<ShareTargetFragment> {
  private final MembersInjector<ListFragment> fragmentInjector;
  private final Provider<Logger2> loggerProvider;

  public ShareTargetFragment_MembersInjector(
      MembersInjector<ListFragment> fragmentInjector, Provider<Logger2> loggerProvider) {
    // Checked only with JVM assertions enabled. Otherwise a null is stored and fails at injection.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(ShareTargetFragment instance) {
    // A null fragment is rejected before the superclass injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentInjector.injectMembers(instance);
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<ShareTargetFragment> create(
      MembersInjector<ListFragment> fragmentInjector, Provider<Logger2> loggerProvider) {
    return new ShareTargetFragment_MembersInjector(fragmentInjector, loggerProvider);
  }
}
