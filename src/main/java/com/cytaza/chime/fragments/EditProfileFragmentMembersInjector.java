/*
 * Injects an EditProfileFragment in two stages: first the injector for its Fragment superclass
 * runs, then the fragment's eventTracker and logger fields are set from two providers. create()
 * and the constructor build the same object from the same three arguments.
 */
package com.cytaza.chime.fragments;

import android.app.Fragment;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

public final class EditProfileFragmentMembersInjector implements dagger.MembersInjector<EditProfileFragment> {
  private final dagger.MembersInjector<Fragment> fragmentInjector;

  private final javax.inject.Provider<MixpanelTracker> trackerProvider;

  private final javax.inject.Provider<Logger2> loggerProvider;

  public EditProfileFragmentMembersInjector(
      dagger.MembersInjector<Fragment> fragmentInjector,
      javax.inject.Provider<MixpanelTracker> trackerProvider,
      javax.inject.Provider<Logger2> loggerProvider) {
    // These asserts run only when assertions are enabled. create() passes its arguments straight
    // through, so a null can get in and fail later in injectMembers().
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  /**
   * A null target is rejected before any provider is touched. The superclass injector always runs
   * first. Each call then takes a new get() from both providers, so whether two injected fragments
   * share a tracker or logger depends on the providers.
   */
  @Override
  public void injectMembers(EditProfileFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentInjector.injectMembers(instance);
    instance.eventTracker = trackerProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static dagger.MembersInjector<EditProfileFragment> create(
      dagger.MembersInjector<Fragment> fragmentInjector,
      javax.inject.Provider<MixpanelTracker> trackerProvider,
      javax.inject.Provider<Logger2> loggerProvider) {
    return new EditProfileFragmentMembersInjector(fragmentInjector, trackerProvider, loggerProvider);
  }
}
