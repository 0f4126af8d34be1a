/*
 * Builds the credential-backed TokenProvider. On each get it resolves preferences, the Application
 * and SyncUtils from their providers and passes them to AppModule.provideAuthProvider, which wraps
 * them in a new CredentialAuthProvider. A null result throws NullPointerException.
 */
package com.cytaza.chime;

import android.app.Application;

import com.cytaza.chime.sdk.interceptors.TokenProvider;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CredentialAuthProviderFactory implements Factory {
  private final ChimeApplication.AppModule module;
  private final Provider<AppPreferences> appPreferences;
  private final Provider<Application> application;
  private final Provider<SyncUtils> syncUtils;

  public CredentialAuthProviderFactory(ChimeApplication.AppModule module, Provider<AppPreferences> appPreferences, Provider<Application> application, Provider<SyncUtils> syncUtils) {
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
    // The arguments are resolved left to right on every get. The AppPreferences passed here is
    // where CredentialAuthProvider caches the access token, and SyncUtils supplies the fallback
    // credential.
    TokenProvider provided = this.module.provideAuthProvider(this.appPreferences.get(), this.application.get(), this.syncUtils.get());

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TokenProvider> create(ChimeApplication.AppModule module, Provider<AppPreferences> appPreferences, Provider<Application> application, Provider<SyncUtils> syncUtils) {
    return new CredentialAuthProviderFactory(module, appPreferences, application, syncUtils);
  }
}
