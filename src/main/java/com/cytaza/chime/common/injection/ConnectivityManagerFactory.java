/*
 * Supplies a ConnectivityManager by calling AppModule.provideConnectivityManager with the
 * Application from the injected provider. It makes a fresh module call on every get(), and the
 * static create method simply wraps the constructor.
 */
package com.cytaza.chime.common.injection;

import android.app.Application;
import android.net.ConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public ConnectivityManagerFactory(AppModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public ConnectivityManager get() {
    ConnectivityManager provided =
        module.provideConnectivityManager(applicationProvider.get());
    // If the connectivity service lookup yields null, get() throws NullPointerException, so
    // callers never receive null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ConnectivityManager> create(
      AppModule module, Provider<Application> applicationProvider) {
    return new ConnectivityManagerFactory(module, applicationProvider);
  }

}
