package com.cytaza.chime;

import com.cytaza.chime.common.ActivityTrackingApplication;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;

/**
 * Fills ChimeApplication's store and log fields after the superclass fields.
 */
public final class ChimeApplicationMembersInjector implements a.b_2<ChimeApplication> {
  private final a.b_2<ActivityTrackingApplication> superInjector;
  private final c.a.a_2<LogSettings> preferencesProvider;
  private final c.a.a_2<Logger2> loggerProvider;

  public ChimeApplicationMembersInjector(a.b_2<ActivityTrackingApplication> superInjector, c.a.a_2<LogSettings> preferencesProvider, c.a.a_2<Logger2> loggerProvider)
  {
    assert (superInjector != null);
    this.superInjector = superInjector;
    assert (preferencesProvider != null);
    this.preferencesProvider = preferencesProvider;
    assert (loggerProvider != null);
    this.loggerProvider = loggerProvider;
  }

  @Override
public void a(ChimeApplication instance)
  {
    // Rejects a null target explicitly, so it never fails later on a field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The ActivityTrackingApplication fields go first, so the base class state is in place before
    // this class's fields.
    this.superInjector.a(instance);
    // onCreate reads store for the log level right after inject, so both fields must be set here.
    instance.store = this.preferencesProvider.b();
    instance.log = this.loggerProvider.b();
  }

  public static a.b_2<ChimeApplication> create(a.b_2<ActivityTrackingApplication> superInjector, c.a.a_2<LogSettings> preferencesProvider, c.a.a_2<Logger2> loggerProvider)
  {
    return new ChimeApplicationMembersInjector(superInjector, preferencesProvider, loggerProvider);
  }
}
