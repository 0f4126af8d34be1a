/*
 * Each get call takes a Handler from AppModule.provideHandler, which constructs a new one, so
 * every call yields a fresh Handler bound to the calling thread's Looper.
 */
package com.cytaza.chime;

import android.os.Handler;
import dagger.internal.Factory;

public final class HandlerFactory implements Factory {
  private final ChimeApplication.AppModule module;

  public HandlerFactory(ChimeApplication.AppModule module) {
    assert (module != null);
    this.module = module;
  }

public Handler get()
  {
    Handler provided = this.module.provideHandler();

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Handler> create(ChimeApplication.AppModule module) { return new HandlerFactory(module); }
}
