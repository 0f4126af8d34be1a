/*
 * Injects a SettingsFragment. After the PreferenceFragment injector runs, it fills one LogSettings
 * field and three Retrofit fields, taking one value from each provider per injection.
 */
package com.cytaza.chime.fragments;

import android.preference.PreferenceFragment;

import com.cytaza.chime.common.log.LogSettings;

import dagger.MembersInjector;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final MembersInjector<PreferenceFragment> fragmentInjector;
  private final Provider<LogSettings> firstLazy;
  /**
   * The three Retrofit providers share a type, so only their constructor position decides which
   * one becomes apiRetrofit, mediaRetrofit or analyticsRetrofit. Swapped arguments still compile
   * but cross the fields.
   */
  private final Provider<Retrofit> secondLazy;
  private final Provider<Retrofit> thirdLazy;
  private final Provider<Retrofit> fourthLazy;

  public SettingsFragment_MembersInjector(
      MembersInjector<PreferenceFragment> fragmentInjector,
      Provider<LogSettings> firstLazy,
      Provider<Retrofit> secondLazy,
      Provider<Retrofit> thirdLazy,
      Provider<Retrofit> fourthLazy) {
    // The asserts run only with JVM assertions enabled. Otherwise a null provider is stored and
    // fails at injection.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert firstLazy != null;
    this.firstLazy = firstLazy;
    assert secondLazy != null;
    this.secondLazy = secondLazy;
    assert thirdLazy != null;
    this.thirdLazy = thirdLazy;
    assert fourthLazy != null;
    this.fourthLazy = fourthLazy;
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // A null fragment is rejected before the superclass injector or any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentInjector.injectMembers(instance);
    instance.settingsStore = firstLazy.get();
    instance.apiRetrofit = secondLazy.get();
    instance.mediaRetrofit = thirdLazy.get();
    instance.analyticsRetrofit = fourthLazy.get();
  }

  public static MembersInjector<SettingsFragment> create(
      MembersInjector<PreferenceFragment> fragmentInjector,
      Provider<LogSettings> firstLazy,
      Provider<Retrofit> secondLazy,
      Provider<Retrofit> thirdLazy,
      Provider<Retrofit> fourthLazy) {
    return new SettingsFragment_MembersInjector(
        fragmentInjector, firstLazy, secondLazy, thirdLazy, fourthLazy);
  }
}
