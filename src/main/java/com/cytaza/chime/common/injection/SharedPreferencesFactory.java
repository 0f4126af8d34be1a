package com.cytaza.chime.common.injection;

import android.app.Application;
import android.content.SharedPreferences;

import a.a.b_2;
import c.a.a_2;

/**
 * Supplies the ChimePreferences file from AppModule. Every call opens it by the same name.
 */
public final class SharedPreferencesFactory implements b_2 {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  public SharedPreferencesFactory(AppModule module, a_2<Application> applicationProvider) {
    // These asserts run only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public SharedPreferences get() {
    SharedPreferences provided = module.provideSharedPreferences(applicationProvider.b());
    // Rejects null, so callers never need their own null check.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static b_2<SharedPreferences> create(
      AppModule module, a_2<Application> applicationProvider) {
    return new SharedPreferencesFactory(module, applicationProvider);
  }

}
