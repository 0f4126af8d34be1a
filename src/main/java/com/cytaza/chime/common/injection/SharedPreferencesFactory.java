/*
 * Supplies the app's private SharedPreferences by passing the Application from the provider to
 * AppModule.provideSharedPreferences on every get(). The factory itself caches nothing, and create
 * is a plain wrapper around the constructor.
 */
package com.cytaza.chime.common.injection;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public SharedPreferencesFactory(AppModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public SharedPreferences get() {
    SharedPreferences provided = module.provideSharedPreferences(applicationProvider.get());
    // A null preferences object from the module causes NullPointerException here instead of
    // reaching callers.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SharedPreferences> create(
      AppModule module, Provider<Application> applicationProvider) {
    return new SharedPreferencesFactory(module, applicationProvider);
  }

}
