/*
 * Supplies the Context stored in a ContextModule. It returns the same object on every get() and
 * throws NullPointerException if the module holds null.
 */
package com.cytaza.chime.common.injection.module;

import android.content.Context;

import dagger.internal.Factory;

public final class ContextFactory implements Factory<Context> {
  private final ContextModule module;

  public ContextFactory(ContextModule module) {
    assert module != null;
    this.module = module;
  }

  public Context get() {
    Context provided = module.getContext2();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(ContextModule module) {
    return new ContextFactory(module);
  }

}
