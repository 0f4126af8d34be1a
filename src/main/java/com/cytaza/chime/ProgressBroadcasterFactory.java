/*
 * Constructs a new ChimeOkHttpGlideModule.ProgressBroadcaster on each get from the injected
 * Context and Logger2. No module method runs in between, and the result is not null-checked.
 */
package com.cytaza.chime;

import android.content.Context;

import com.cytaza.chime.common.log.Logger2;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProgressBroadcasterFactory implements Factory {
  private final Provider<Context> context;
  private final Provider<Logger2> logger;

  public ProgressBroadcasterFactory(Provider<Context> context, Provider<Logger2> logger) {
    assert (context != null);
    this.context = context;
    assert (logger != null);
    this.logger = logger;
  }

public ChimeOkHttpGlideModule.ProgressBroadcaster get()
  {
    // The broadcaster sends download progress intents through the LocalBroadcastManager of this
    // context, and the logger records failed progress conversions.
    return new ChimeOkHttpGlideModule.ProgressBroadcaster(this.context.get(), this.logger.get());
  }

  public static Factory<ChimeOkHttpGlideModule.ProgressBroadcaster> create(Provider<Context> context, Provider<Logger2> logger) {
    return new ProgressBroadcasterFactory(context, logger);
  }
}
