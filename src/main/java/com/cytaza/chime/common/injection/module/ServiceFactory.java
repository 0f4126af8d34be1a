/*
 * Supplies the Service held by a ServiceModule. It returns the same instance on every get() and
 * fails with NullPointerException if that Service is null.
 */
package com.cytaza.chime.common.injection.module;

import android.app.Service;

import dagger.internal.Factory;

public final class ServiceFactory implements Factory<Service> {
  private final ServiceModule module;

  public ServiceFactory(ServiceModule module) {
    assert module != null;
    this.module = module;
  }

  public Service get() {
    Service provided = module.getService();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Service> create(ServiceModule module) {
    return new ServiceFactory(module);
  }

}
