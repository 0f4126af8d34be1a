/*
 * Supplies a ServiceModule's Service as a plain Context. It returns the same object on each get()
 * and throws NullPointerException when the module was built with a null Service.
 */
package com.cytaza.chime.common.injection.module;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Field name and asserts mirror the other factories; the assert is only checked when assertions
 * are enabled.
 */
public final class ServiceContextFactory implements Factory<Context> {
  private final ServiceModule module;

  public ServiceContextFactory(ServiceModule module) {
    assert module != null;
    this.module = module;
  }

  public Context get() {
    Context provided = module.getContext();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(ServiceModule module) {
    return new ServiceContextFactory(module);
  }

}
