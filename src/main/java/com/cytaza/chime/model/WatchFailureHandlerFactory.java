package com.cytaza.chime.model;

import android.app.Application;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sync.SyncUtils;

/**
 * Builds a new WatchFailureHandler on every call; b() returns the same as create().
 */
public final class WatchFailureHandlerFactory implements a.a.b_2 {

  private final c.a.a_2<Application> applicationProvider;
  private final c.a.a_2<SyncUtils> authManagerProvider;
  private final c.a.a_2<Logger2> loggerProvider;

  @Override
  public Object b() {
    return create();
  }

  public WatchFailureHandlerFactory(
      c.a.a_2<Application> applicationProvider,
      c.a.a_2<SyncUtils> authManagerProvider,
      c.a.a_2<Logger2> loggerProvider) {
    // These null checks are asserts, so they run only with assertions enabled. Otherwise a null
    // provider fails later, in create.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  public PresenceModel.WatchFailureHandler create() {
    return new PresenceModel.WatchFailureHandler(
        applicationProvider.b(), authManagerProvider.b(), loggerProvider.b());
  }

  public static a.a.b_2<PresenceModel.WatchFailureHandler> createFactory(
      c.a.a_2<android.app.Application> applicationProvider,
      c.a.a_2<SyncUtils> authManagerProvider,
      c.a.a_2<Logger2> loggerProvider) {
    return new WatchFailureHandlerFactory(applicationProvider, authManagerProvider, loggerProvider);
  }
}
