package com.cytaza.chime;

import android.app.Application;

import com.cytaza.chime.sdk.interceptors.TokenProvider;

/**
 * Supplies the lg master TokenProvider through provideSessionAuthProvider.
 */
public final class AuthProviderFactory implements a.a.b_2 {
  private final ChimeApplication.AppModule module;
  private final c.a.a_2<Application> application;

  @Override
public Object b() {return get();}

  public AuthProviderFactory(ChimeApplication.AppModule module, c.a.a_2<Application> application) {
    assert (module != null);
    this.module = module;
    assert (application != null);
    this.application = application;
  }

public TokenProvider get()
  {
    // The Application is read from its provider on each call, and each call builds a new anonymous
    // TokenProvider.
    TokenProvider provided = this.module.provideSessionAuthProvider(this.application.b());

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a.a.b_2<TokenProvider> create(ChimeApplication.AppModule module, c.a.a_2<Application> application) { return new AuthProviderFactory(module, application); }
}
