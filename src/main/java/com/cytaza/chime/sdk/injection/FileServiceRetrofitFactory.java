/*
 * Supplies the Retrofit for the file service by pulling an Application, LogSettings and
 * TokenProvider from three providers and passing them to
 * FileServiceModule.createFileServiceRetrofit. Nothing is kept between calls: each get() resolves
 * every provider and builds a new Retrofit with a new OkHttpClient.
 */
package com.cytaza.chime.sdk.injection;

import android.app.Application;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.sdk.interceptors.TokenProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Factory for {@link Retrofit} that is used to communicate with the fileservice backend.
 */
public final class FileServiceRetrofitFactory implements Factory {
  private final FileServiceModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<LogSettings> configProvider;
  private final Provider<TokenProvider> sdkProvider;

  public FileServiceRetrofitFactory(
      FileServiceModule module,
      Provider<Application> applicationProvider,
      Provider<LogSettings> configProvider,
      Provider<TokenProvider> sdkProvider) {
    // These asserts only execute when assertions are enabled; otherwise a null provider is stored
    // and fails on first use.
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
    return provideFileServiceRetrofit();
  }

  public Retrofit provideFileServiceRetrofit() {
    // Here the TokenProvider reaches only the AuthorizationInterceptor, because FileServiceModule
    // builds its call adapter without it, unlike RetrofitModule.
    Retrofit retrofit = module.createFileServiceRetrofit(applicationProvider.get(), configProvider.get(), sdkProvider.get());
    if (retrofit == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return retrofit;
  }

  public static Factory<Retrofit> create(
      FileServiceModule module,
      Provider<Application> applicationProvider,
      Provider<LogSettings> configProvider,
      Provider<TokenProvider> sdkProvider) {
    return new FileServiceRetrofitFactory(module, applicationProvider, configProvider, sdkProvider);
  }
}
