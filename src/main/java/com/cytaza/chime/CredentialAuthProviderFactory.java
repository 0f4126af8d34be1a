package com.cytaza.chime;

import android.app.Application;

import com.cytaza.chime.sdk.interceptors.TokenProvider;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;

/**
 * Each get() calls provideAuthProvider, so every call yields a new CredentialAuthProvider.
 */
public final class CredentialAuthProviderFactory implements a.a.b_2 {
  private final ChimeApplication.AppModule module;
  private final c.a.a_2<AppPreferences> appPreferences;
  private final c.a.a_2<Application> application;
  private final c.a.a_2<SyncUtils> syncUtils;

  @Override
public Object b() {return get();}

  public CredentialAuthProviderFactory(ChimeApplication.AppModule module, c.a.a_2<AppPreferences> appPreferences, c.a.a_2<Application> application, c.a.a_2<SyncUtils> syncUtils) {
    // Java asserts run only when assertions are enabled in the VM. Otherwise null arguments pass
    // these lines unchecked.
    assert (module != null);
    this.module = module;
    assert (appPreferences != null);
    this.appPreferences = appPreferences;
    assert (application != null);
    this.application = application;
    assert (syncUtils != null);
    this.syncUtils = syncUtils;
  }

public TokenProvider get()
  {
    // The three inputs are read from their providers at call time, not once in the constructor.
    TokenProvider provided = this.module.provideAuthProvider(this.appPreferences.b(), this.application.b(), this.syncUtils.b());

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a.a.b_2<TokenProvider> create(ChimeApplication.AppModule module, c.a.a_2<AppPreferences> appPreferences, c.a.a_2<Application> application, c.a.a_2<SyncUtils> syncUtils) {
    return new CredentialAuthProviderFactory(module, appPreferences, application, syncUtils);
  }
}
