/*
 * Each get call asks the AppModule for the Context, which is the enclosing ChimeApplication
 * itself. A null result raises NullPointerException instead of reaching the consumer.
 */
package com.cytaza.chime;

import android.content.Context;
import dagger.internal.Factory;

public final class ContextFactory implements Factory {
  private final ChimeApplication.AppModule module;

  public ContextFactory(ChimeApplication.AppModule module) {
    assert (module != null);
    this.module = module;
  }

public Context get()
  {
    Context provided = this.module.provideContext();

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(ChimeApplication.AppModule module) { return new ContextFactory(module); }
}
