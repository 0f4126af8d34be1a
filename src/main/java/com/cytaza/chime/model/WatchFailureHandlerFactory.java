/*
 * Supplies WatchFailureHandler instances to dependency injection, resolving the application, auth
 * helper and logger from their providers at each create() call.
 */
package com.cytaza.chime.model;

import android.app.Application;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sync.SyncUtils;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new WatchFailureHandler on every call; get() returns the same as create().
 */
public final class WatchFailureHandlerFactory implements Factory {

  /**
   * Requires an Application rather than any Context, because the handler's constructor accepts
   * only Application.
   */
  private final Provider<Application> applicationProvider;
  private final Provider<SyncUtils> authManagerProvider;
  private final Provider<Logger2> loggerProvider;

  /**
   * Raw Factory, so get() returns Object; the value is still a WatchFailureHandler.
   */
  @Override
  public Object get() {
    return create();
  }

  public WatchFailureHandlerFactory(
      Provider<Application> applicationProvider,
      Provider<SyncUtils> authManagerProvider,
      Provider<Logger2> loggerProvider) {
    // Null checks here take effect only with Java assertions enabled.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  public PresenceModel.WatchFailureHandler create() {
    return new PresenceModel.WatchFailureHandler(
        applicationProvider.get(), authManagerProvider.get(), loggerProvider.get());
  }

  /**
   * Only wraps the constructor, adding the generic Factory type.
   */
  public static Factory<PresenceModel.WatchFailureHandler> createFactory(
      Provider<android.app.Application> applicationProvider,
      Provider<SyncUtils> authManagerProvider,
      Provider<Logger2> loggerProvider) {
    return new WatchFailureHandlerFactory(applicationProvider, authManagerProvider, loggerProvider);
  }
}
