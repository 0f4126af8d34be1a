/*
 * Injects an EmailEntryFragment. It runs the base Fragment injector first, then sets the
 * package-private analytics field from the provider. DaggerEmailEntryComponent builds one instance
 * with create and calls injectMembers from its inject method.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;
import com.cytaza.chime.common.store.MixpanelTracker;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class EmailEntryFragment_MembersInjector implements MembersInjector<EmailEntryFragment> {
  private final MembersInjector<Fragment> fragmentInjector;

  private final Provider<MixpanelTracker> analyticsProvider;

  public EmailEntryFragment_MembersInjector(
      MembersInjector<Fragment> fragmentInjector, Provider<MixpanelTracker> analyticsProvider) {
    // Both arguments are checked only by assert statements, which are skipped unless assertions
    // are enabled.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(EmailEntryFragment instance) {
    // A null fragment fails immediately with a clear message instead of during field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base members go first, so superclass injection is done before the subclass field is set.
    fragmentInjector.injectMembers(instance);
    // get is called on each injection, so every injected fragment asks the provider again.
    instance.analytics = analyticsProvider.get();
  }

  public static MembersInjector<EmailEntryFragment> create(
      MembersInjector<Fragment> fragmentInjector, Provider<MixpanelTracker> analyticsProvider) {
    return new EmailEntryFragment_MembersInjector(fragmentInjector, analyticsProvider);
  }
}
