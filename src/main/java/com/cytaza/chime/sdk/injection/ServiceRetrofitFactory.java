/*
 * Supplies the Retrofit for the main REST endpoint by pulling an Application, LogSettings and
 * TokenProvider from three providers and passing them to RetrofitModule.createServiceRetrofit.
 * Each get() resolves all three again and builds a separate Retrofit and OkHttpClient; any sharing
 * has to come from whatever wraps this factory.
 */
package com.cytaza.chime.sdk.injection;

import android.app.Application;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.sdk.interceptors.TokenProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Factory for the service {@link Retrofit}.
 */
public final class ServiceRetrofitFactory implements Factory {
  private final RetrofitModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<LogSettings> configProvider;
  private final Provider<TokenProvider> sdkProvider;

  public ServiceRetrofitFactory(
      RetrofitModule module,
      Provider<Application> applicationProvider,
      Provider<LogSettings> configProvider,
      Provider<TokenProvider> sdkProvider) {
    // These null checks take effect only with assertions enabled; otherwise a null provider fails
    // on the first get().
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
  public Object get() {
    return provideServiceRetrofit();
  }

  public Retrofit provideServiceRetrofit() {
    // Unlike the chat client, this path adds no TimestampInterceptor, only authorization and
    // logging.
    Retrofit retrofit = module.createServiceRetrofit(
        applicationProvider.get(), configProvider.get(), sdkProvider.get());
    if (retrofit == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return retrofit;
  }

  public static Factory<Retrofit> create(
      RetrofitModule module,
      Provider<Application> applicationProvider,
      Provider<LogSettings> configProvider,
      Provider<TokenProvider> sdkProvider) {
    return new ServiceRetrofitFactory(module, applicationProvider, configProvider, sdkProvider);
  }
}
