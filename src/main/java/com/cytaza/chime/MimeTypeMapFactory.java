/*
 * Supplies the MimeTypeMap through AppModule, which returns the platform's shared singleton, so
 * every get call hands back the same instance. A null result raises NullPointerException.
 */
package com.cytaza.chime;

import android.webkit.MimeTypeMap;
import dagger.internal.Factory;

public final class MimeTypeMapFactory implements Factory {
  private final ChimeApplication.AppModule module;

  public MimeTypeMapFactory(ChimeApplication.AppModule module) {
    assert (module != null);
    this.module = module;
  }

public MimeTypeMap get()
  {
    MimeTypeMap provided = this.module.provideMimeTypeMap();

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<MimeTypeMap> create(ChimeApplication.AppModule module) { return new MimeTypeMapFactory(module); }
}
