/*
 * Each get call asks the held AppModule for the Application and passes it on. A null from the
 * module becomes a NullPointerException, so callers of get never receive null.
 */
package com.cytaza.chime;

import android.app.Application;
import dagger.internal.Factory;

/**
 * Supplies the Application from AppModule.provideApplication.
 */
public final class ApplicationFactory implements Factory {
  private final ChimeApplication.AppModule module;

  public ApplicationFactory(ChimeApplication.AppModule module) {
    assert (module != null);
    this.module = module;
  }

public Application get()
  {
    Application provided = this.module.provideApplication();

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Application> create(ChimeApplication.AppModule module) { return new ApplicationFactory(module); }
}
