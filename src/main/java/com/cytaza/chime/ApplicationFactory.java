package com.cytaza.chime;

import android.app.Application;

/**
 * Supplies the Application from AppModule.provideApplication. b() forwards to get().
 */
public final class ApplicationFactory implements a.a.b_2 {
  private final ChimeApplication.AppModule module;

  @Override
public Object b() {return get();}

  public ApplicationFactory(ChimeApplication.AppModule module) {
    assert (module != null);
    this.module = module;
  }

public Application get()
  {
    Application provided = this.module.provideApplication();

    // A null from the module becomes a NullPointerException instead of reaching the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a.a.b_2<Application> create(ChimeApplication.AppModule module) { return new ApplicationFactory(module); }
}
