/*
 * Builds LogSettings instances for dependency injection: each get() or create() call pulls a
 * SharedPreferences and a Context from the two providers and constructs a new LogSettings, with
 * nothing cached. The static create wraps the given providers in a new factory.
 */
package com.cytaza.chime.common.log;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogSettingsFactory implements Factory {
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<Context> contextProvider;

  @Override public Object get() {
    return create();
  }

  public LogSettingsFactory(
      Provider<SharedPreferences> preferencesProvider,
      Provider<Context> contextProvider) {
    // These asserts check the providers only when Java assertions are enabled.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public LogSettings create() {
    return new LogSettings(
        preferencesProvider.get(),
        contextProvider.get());
  }

  public static Factory<LogSettings> create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<Context> contextProvider) {
    return new LogSettingsFactory(preferencesProvider, contextProvider);
  }
}
