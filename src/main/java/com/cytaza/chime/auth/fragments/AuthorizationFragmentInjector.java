/*
 * Fills AuthorizationFragment's injected fields. injectMembers runs the Fragment supertype
 * injector first, then sets tracker and logger from their providers. The static create takes the
 * same three arguments as the constructor.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthorizationFragmentInjector
    implements MembersInjector<AuthorizationFragment> {
  private final MembersInjector<Fragment> supertypeInjector;

  private final Provider<MixpanelTracker> trackerProvider;

  private final Provider<Logger2> loggerProvider;

  public AuthorizationFragmentInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<MixpanelTracker> trackerProvider,
      Provider<Logger2> loggerProvider) {
    // Only checked when assertions are enabled; otherwise nulls surface later as a
    // NullPointerException in injectMembers().
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(AuthorizationFragment instance) {
    // A null target fails at once, before any injector or provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Each call asks the providers again, so whether two fragments share a tracker or logger
    // depends on how those providers are scoped.
    instance.tracker = trackerProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<AuthorizationFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<MixpanelTracker> trackerProvider,
      Provider<Logger2> loggerProvider) {
    return new AuthorizationFragmentInjector(supertypeInjector, trackerProvider, loggerProvider);
  }
}
