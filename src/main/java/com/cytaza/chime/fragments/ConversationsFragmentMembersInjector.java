/*
 * Sets the injected fields of a ConversationsFragment each time injectMembers is called, asking
 * each of the three providers for one value per call. The dependencies are fixed at construction,
 * either directly or through create(), and cannot be swapped later.
 */
package com.cytaza.chime.fragments;

import android.app.ListFragment;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceModel;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills a ConversationsFragment: superclass members first, then presenceModel, tracker and
 * logger.
 */
public final class ConversationsFragmentMembersInjector implements MembersInjector<ConversationsFragment> {
  private final MembersInjector<ListFragment> fragmentInjector;
  private final Provider<PresenceModel> presenceModelProvider;
  private final Provider<MixpanelTracker> trackerProvider;
  private final Provider<Logger2> loggerProvider;

  public ConversationsFragmentMembersInjector(
      MembersInjector<ListFragment> fragmentInjector,
      Provider<PresenceModel> presenceModelProvider,
      Provider<MixpanelTracker> trackerProvider,
      Provider<Logger2> loggerProvider) {
    // The asserts run only when assertions are enabled. Otherwise a null dependency is stored and
    // fails with a NullPointerException at the first injectMembers call.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert presenceModelProvider != null;
    this.presenceModelProvider = presenceModelProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(ConversationsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass injector goes first, so the ListFragment members are set before the
    // fragment's own fields.
    fragmentInjector.injectMembers(instance);
    // The providers are asked in field order. Whether each get() returns a new or a shared
    // instance is up to the provider.
    instance.presenceModel = presenceModelProvider.get();
    instance.tracker = trackerProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<ConversationsFragment> create(
      MembersInjector<ListFragment> fragmentInjector,
      Provider<PresenceModel> presenceModelProvider,
      Provider<MixpanelTracker> trackerProvider,
      Provider<Logger2> loggerProvider) {
    return new ConversationsFragmentMembersInjector(
        fragmentInjector, presenceModelProvider, trackerProvider, loggerProvider);
  }
}
