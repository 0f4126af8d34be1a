/*
 * Builds a token provider by taking an Application from the injected provider and handing it to
 * AppModule.provideSessionAuthProvider. That method creates a new anonymous TokenProvider each
 * time, so every get call returns a separate instance. A null result throws NullPointerException.
 */
package com.cytaza.chime;

import android.app.Application;

import com.cytaza.chime.sdk.interceptors.TokenProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AuthProviderFactory implements Factory {
  private final ChimeApplication.AppModule module;
  private final Provider<Application> application;

  public AuthProviderFactory(ChimeApplication.AppModule module, Provider<Application> application) {
    assert (module != null);
    this.module = module;
    assert (application != null);
    this.application = application;
  }

public TokenProvider get()
  {
    // The Application provider is resolved before the module is called, so a failure there
    // surfaces before any TokenProvider is built.
    TokenProvider provided = this.module.provideSessionAuthProvider(this.application.get());

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TokenProvider> create(ChimeApplication.AppModule module, Provider<Application> application) { return new AuthProviderFactory(module, application); }
}
