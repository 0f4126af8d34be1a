package com.cytaza.chime.model;

import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.cytaza.chime.common.log.Logger2;

/**
 * Builds a new PresenceModel per call, taking each dependency from its provider at that moment;
 * b() returns the same as create().
 */
public final class PresenceModelFactory implements a.a.b_2 {

  private final c.a.a_2<android.content.Context> contextProvider;
  private final c.a.a_2<PresenceModel.WatchFailureHandler> watchFailureHandlerProvider;
  private final c.a.a_2<PresenceCache> presenceCacheProvider;
  private final c.a.a_2<LocalBroadcastManager> localBroadcastManagerProvider;
  private final c.a.a_2<Handler> handlerProvider;
  private final c.a.a_2<Logger2> loggerProvider;

  @Override
  public Object b() {
    return create();
  }

  public PresenceModelFactory(
      c.a.a_2<android.content.Context> contextProvider,
      c.a.a_2<PresenceModel.WatchFailureHandler> watchFailureHandlerProvider,
      c.a.a_2<PresenceCache> presenceCacheProvider,
      c.a.a_2<LocalBroadcastManager> localBroadcastManagerProvider,
      c.a.a_2<Handler> handlerProvider,
      c.a.a_2<Logger2> loggerProvider) {
    // Asserts run only with assertions enabled. Otherwise a null provider surfaces as a
    // NullPointerException in create.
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

  public PresenceModel create() {
    // Each instance gets its own receiver, pending watch and throttle clock. Two created models
    // therefore throttle separately, even when the provider hands them the same cache.
    return new PresenceModel(
        contextProvider.b(),
        watchFailureHandlerProvider.b(),
        presenceCacheProvider.b(),
        localBroadcastManagerProvider.b(),
        handlerProvider.b(),
        loggerProvider.b());
  }

  public static a.a.b_2<PresenceModel> createFactory(
      c.a.a_2<android.content.Context> contextProvider,
      c.a.a_2<PresenceModel.WatchFailureHandler> watchFailureHandlerProvider,
      c.a.a_2<PresenceCache> presenceCacheProvider,
      c.a.a_2<LocalBroadcastManager> localBroadcastManagerProvider,
      c.a.a_2<Handler> handlerProvider,
      c.a.a_2<Logger2> loggerProvider) {
    return new PresenceModelFactory(
        contextProvider,
        watchFailureHandlerProvider,
        presenceCacheProvider,
        localBroadcastManagerProvider,
        handlerProvider,
        loggerProvider);
  }
}
