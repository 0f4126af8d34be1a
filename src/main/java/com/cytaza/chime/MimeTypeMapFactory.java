package com.cytaza.chime;

import android.webkit.MimeTypeMap;

/**
 * Supplies the MimeTypeMap singleton from AppModule. A null from the module becomes a
 * NullPointerException here.
 */
public final class MimeTypeMapFactory implements a.a.b_2 {
  private final ChimeApplication.AppModule module;

  @Override
public Object b() {return get();}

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

  public static a.a.b_2<MimeTypeMap> create(ChimeApplication.AppModule module) { return new MimeTypeMapFactory(module); }
}
