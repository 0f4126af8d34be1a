/*
 * Builds PresenceModel instances for dependency injection from six providers, asking each one for
 * its value only inside create(), so whether instances share a cache, handler or logger depends on
 * the providers' own scoping.
 */
package com.cytaza.chime.model;

import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.cytaza.chime.common.log.Logger2;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new PresenceModel per call, taking each dependency from its provider at that moment;
 * get() returns the same as create().
 */
public final class PresenceModelFactory implements Factory {

  /**
   * The provider fields are final, so one factory always draws from the same six sources.
   */
  private final Provider<android.content.Context> contextProvider;
  private final Provider<PresenceModel.WatchFailureHandler> watchFailureHandlerProvider;
  private final Provider<PresenceCache> presenceCacheProvider;
  private final Provider<LocalBroadcastManager> localBroadcastManagerProvider;
  private final Provider<Handler> handlerProvider;
  private final Provider<Logger2> loggerProvider;

  /**
   * Factory is implemented raw, so get() is typed Object and callers must cast the PresenceModel
   * it returns.
   */
  @Override
  public Object get() {
    return create();
  }

  public PresenceModelFactory(
      Provider<android.content.Context> contextProvider,
      Provider<PresenceModel.WatchFailureHandler> watchFailureHandlerProvider,
      Provider<PresenceCache> presenceCacheProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider,
      Provider<Handler> handlerProvider,
      Provider<Logger2> loggerProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, inside create().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert watchFailureHandlerProvider != null;
    this.watchFailureHandlerProvider = watchFailureHandlerProvider;
    assert presenceCacheProvider != null;
    this.presenceCacheProvider = presenceCacheProvider;
    assert localBroadcastManagerProvider != null;
    this.localBroadcastManagerProvider = localBroadcastManagerProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Arguments follow PresenceModel's constructor order; each call also fetches the client instance
   * and builds a fresh receiver, which stays unregistered until startListening().
   */
  public PresenceModel create() {
    return new PresenceModel(
        contextProvider.get(),
        watchFailureHandlerProvider.get(),
        presenceCacheProvider.get(),
        localBroadcastManagerProvider.get(),
        handlerProvider.get(),
        loggerProvider.get());
  }

  /**
   * Static entry point that only wraps the constructor, returning the factory typed as
   * Factory<PresenceModel>.
   */
  public static Factory<PresenceModel> createFactory(
      Provider<android.content.Context> contextProvider,
      Provider<PresenceModel.WatchFailureHandler> watchFailureHandlerProvider,
      Provider<PresenceCache> presenceCacheProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider,
      Provider<Handler> handlerProvider,
      Provider<Logger2> loggerProvider) {
    return new PresenceModelFactory(
        contextProvider,
        watchFailureHandlerProvider,
        presenceCacheProvider,
        localBroadcastManagerProvider,
        handlerProvider,
        loggerProvider);
  }
}
