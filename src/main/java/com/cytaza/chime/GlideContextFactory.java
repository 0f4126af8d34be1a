/*
 * Supplies the Glide component's Context from ChimeOkHttpGlideModule.ContextProvider, which
 * returns the context saved in applyOptions. A get before that callback finds null and throws
 * NullPointerException, so resolution must come after it.
 */
package com.cytaza.chime;

import android.content.Context;
import dagger.internal.Factory;

public final class GlideContextFactory implements Factory {
  private final ChimeOkHttpGlideModule.ContextProvider module;

  public GlideContextFactory(ChimeOkHttpGlideModule.ContextProvider module) {
    assert (module != null);
    this.module = module;
  }

public Context get()
  {
    Context provided = this.module.getContext();

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(ChimeOkHttpGlideModule.ContextProvider module) { return new GlideContextFactory(module); }
}
