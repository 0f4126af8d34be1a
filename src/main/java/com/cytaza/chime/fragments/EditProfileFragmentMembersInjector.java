package com.cytaza.chime.fragments;

import android.app.Fragment;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

/**
 * Runs the base fragment injector first, then sets eventTracker and logger on the
 * EditProfileFragment.
 */
public final class EditProfileFragmentMembersInjector implements a.b_2<EditProfileFragment> {
  private final a.b_2<Fragment> fragmentInjector;

  private final c.a.a_2<MixpanelTracker> trackerProvider;

  private final c.a.a_2<Logger2> loggerProvider;

  public EditProfileFragmentMembersInjector(
      a.b_2<Fragment> fragmentInjector,
      c.a.a_2<MixpanelTracker> trackerProvider,
      c.a.a_2<Logger2> loggerProvider) {
    // These asserts run only when assertions are enabled. create() passes its arguments straight
    // through, so a null can get in and fail later in a().
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void a(EditProfileFragment instance) {
    // A null instance is rejected before any injector or provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class injection runs first. If it throws, eventTracker and logger stay unset.
    fragmentInjector.a(instance);
    // Each injection gets its own lookup from the provider.
    instance.eventTracker = trackerProvider.b();
    instance.logger = loggerProvider.b();
  }

  public static a.b_2<EditProfileFragment> create(
      a.b_2<Fragment> fragmentInjector,
      c.a.a_2<MixpanelTracker> trackerProvider,
      c.a.a_2<Logger2> loggerProvider) {
    return new EditProfileFragmentMembersInjector(fragmentInjector, trackerProvider, loggerProvider);
  }
}
