package com.cytaza.chime.common.injection;

import android.app.Application;
import android.net.ConnectivityManager;

import a.a.b_2;
import c.a.a_2;

/**
 * Supplies the ConnectivityManager from AppModule. Nothing is cached, so each get() asks the
 * module again.
 */
public final class ConnectivityManagerFactory implements b_2 {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  public ConnectivityManagerFactory(AppModule module, a_2<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public ConnectivityManager get() {
    ConnectivityManager provided =
        module.provideConnectivityManager(applicationProvider.b());
    // A missing system service fails here, when it is provided, rather than later at first use.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static b_2<ConnectivityManager> create(
      AppModule module, a_2<Application> applicationProvider) {
    return new ConnectivityManagerFactory(module, applicationProvider);
  }

}
