/*
 * Each get call asks the AppModule for the ChimeApplication and throws NullPointerException on
 * null. The module returns its enclosing application, so every call yields the same object.
 */
package com.cytaza.chime;

import dagger.internal.Factory;

public final class ChimeApplicationFactory implements Factory {
  private final ChimeApplication.AppModule module;

  public ChimeApplicationFactory(ChimeApplication.AppModule module) {
    assert (module != null);
    this.module = module;
  }

public ChimeApplication get()
  {
    ChimeApplication provided = this.module.provideChimeApplication();

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ChimeApplication> create(ChimeApplication.AppModule module) { return new ChimeApplicationFactory(module); }
}
