package com.cytaza.chime;

import com.cytaza.chime.model.PresenceCache;

/**
 * Supplies a PresenceCache from AppModule.provideService, which returns a new one each call. A
 * null result throws.
 */
public final class ServiceFactory implements a.a.b_2 {
  private final ChimeApplication.AppModule module;

  @Override
public Object b() {return get();}

  public ServiceFactory(ChimeApplication.AppModule module) {
    assert (module != null);
    this.module = module;
  }

public PresenceCache get()
  {
    PresenceCache provided = this.module.provideService();

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a.a.b_2<PresenceCache> create(ChimeApplication.AppModule module) { return new ServiceFactory(module); }
}
