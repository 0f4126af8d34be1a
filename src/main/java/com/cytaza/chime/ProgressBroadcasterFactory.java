package com.cytaza.chime;

import android.content.Context;

import com.cytaza.chime.common.log.Logger2;

/**
 * Each get() creates a new ProgressBroadcaster, so every broadcaster has its own Intent. Context
 * and logger are read on each call.
 */
public final class ProgressBroadcasterFactory implements a.a.b_2 {
  private final c.a.a_2<Context> context;
  private final c.a.a_2<Logger2> logger;

  @Override
public Object b() {return get();}

  public ProgressBroadcasterFactory(c.a.a_2<Context> context, c.a.a_2<Logger2> logger) {
    assert (context != null);
    this.context = context;
    assert (logger != null);
    this.logger = logger;
  }

public ChimeOkHttpGlideModule.ProgressBroadcaster get()
  {
    return new ChimeOkHttpGlideModule.ProgressBroadcaster(this.context.b(), this.logger.b());
  }

  public static a.a.b_2<ChimeOkHttpGlideModule.ProgressBroadcaster> create(c.a.a_2<Context> context, c.a.a_2<Logger2> logger) {
    return new ProgressBroadcasterFactory(context, logger);
  }
}
