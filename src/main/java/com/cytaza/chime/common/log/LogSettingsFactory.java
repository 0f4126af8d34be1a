package com.cytaza.chime.common.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each create() builds a new LogSettings from whatever the two providers return at that call.
 */
public final class LogSettingsFactory implements a.a.b_2 {
  private final c.a.a_2<SharedPreferences> preferencesProvider;
  private final c.a.a_2<Context> contextProvider;

  @Override public Object b() {
    return create();
  }

  public LogSettingsFactory(
      c.a.a_2<SharedPreferences> preferencesProvider,
      c.a.a_2<Context> contextProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails later, in
    // create().
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public LogSettings create() {
    return new LogSettings(
        preferencesProvider.b(),
        contextProvider.b());
  }

  public static a.a.b_2<LogSettings> create(
      c.a.a_2<SharedPreferences> preferencesProvider,
      c.a.a_2<Context> contextProvider) {
    return new LogSettingsFactory(preferencesProvider, contextProvider);
  }
}
