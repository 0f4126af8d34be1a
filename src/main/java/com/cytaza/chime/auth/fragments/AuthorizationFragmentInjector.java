package com.cytaza.chime.auth.fragments;

import android.app.Fragment;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

public final class AuthorizationFragmentInjector
    implements a.b_2<AuthorizationFragment> {
  private final a.b_2<Fragment> supertypeInjector;

  private final c.a.a_2<MixpanelTracker> trackerProvider;

  private final c.a.a_2<Logger2> loggerProvider;

  public AuthorizationFragmentInjector(
      a.b_2<Fragment> supertypeInjector,
      c.a.a_2<MixpanelTracker> trackerProvider,
      c.a.a_2<Logger2> loggerProvider) {
    // Only checked when assertions are enabled; otherwise nulls surface later as a
    // NullPointerException in a().
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void a(AuthorizationFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype members are injected before this class's own fields.
    supertypeInjector.a(instance);
    // These assignments depend on the fields being non-private and in the same package.
    instance.tracker = trackerProvider.b();
    instance.logger = loggerProvider.b();
  }

  public static a.b_2<AuthorizationFragment> create(
      a.b_2<Fragment> supertypeInjector,
      c.a.a_2<MixpanelTracker> trackerProvider,
      c.a.a_2<Logger2> loggerProvider) {
    return new AuthorizationFragmentInjector(supertypeInjector, trackerProvider, loggerProvider);
  }
}
