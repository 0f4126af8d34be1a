/*
 * Supplies a PresenceCache by calling AppModule.provideService, which creates a new one each time,
 * so each get returns a separate cache. A null result raises NullPointerException.
 */
package com.cytaza.chime;

import com.cytaza.chime.model.PresenceCache;
import dagger.internal.Factory;

public final class ServiceFactory implements Factory {
  private final ChimeApplication.AppModule module;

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

  public static Factory<PresenceCache> create(ChimeApplication.AppModule module) { return new ServiceFactory(module); }
}
