package com.cytaza.chime.sdk.injection;

import android.app.Application;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.sdk.interceptors.TokenProvider;

import retrofit2.Retrofit;

/**
 * Factory for the service {@link Retrofit}.
 */
public final class ServiceRetrofitFactory implements a.a.b_2 {
  private final RetrofitModule module;
  private final c.a.a_2<Application> applicationProvider;
  private final c.a.a_2<LogSettings> configProvider;
  private final c.a.a_2<TokenProvider> sdkProvider;

  public ServiceRetrofitFactory(
      RetrofitModule module,
      c.a.a_2<Application> applicationProvider,
      c.a.a_2<LogSettings> configProvider,
      c.a.a_2<TokenProvider> sdkProvider) {
    // assert runs only when assertions are enabled, so otherwise a null argument goes unnoticed
    // until provideServiceRetrofit uses it.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert sdkProvider != null;
    this.sdkProvider = sdkProvider;
  }

  @Override
  public Object b() {
    return provideServiceRetrofit();
  }

  /**
   * Each call builds a new Retrofit through the module; nothing is cached here.
   */
  public Retrofit provideServiceRetrofit() {
    Retrofit retrofit = module.createServiceRetrofit(
        applicationProvider.b(), configProvider.b(), sdkProvider.b());
    // Turns a null from the module into an immediate failure instead of a later null dereference.
    if (retrofit == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return retrofit;
  }

  public static a.a.b_2<Retrofit> create(
      RetrofitModule module,
      c.a.a_2<Application> applicationProvider,
      c.a.a_2<LogSettings> configProvider,
      c.a.a_2<TokenProvider> sdkProvider) {
    return new ServiceRetrofitFactory(module, applicationProvider, configProvider, sdkProvider);
  }
}
