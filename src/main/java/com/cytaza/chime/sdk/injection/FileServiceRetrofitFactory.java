package com.cytaza.chime.sdk.injection;

import android.app.Application;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.sdk.interceptors.TokenProvider;

import retrofit2.Retrofit;

/**
 * Factory for {@link Retrofit} that is used to communicate with the fileservice backend.
 */
public final class FileServiceRetrofitFactory implements a.a.b_2 {
  private final FileServiceModule module;
  private final c.a.a_2<Application> applicationProvider;
  private final c.a.a_2<LogSettings> configProvider;
  private final c.a.a_2<TokenProvider> sdkProvider;

  public FileServiceRetrofitFactory(
      FileServiceModule module,
      c.a.a_2<Application> applicationProvider,
      c.a.a_2<LogSettings> configProvider,
      c.a.a_2<TokenProvider> sdkProvider) {
    // assert checks run only with assertions enabled; otherwise a null argument shows up when
    // provideFileServiceRetrofit runs.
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
    return provideFileServiceRetrofit();
  }

  public Retrofit provideFileServiceRetrofit() {
    // A new Retrofit and client are built on every call, and the endpoint resource is read each
    // time.
    Retrofit retrofit = module.createFileServiceRetrofit(applicationProvider.b(), configProvider.b(), sdkProvider.b());
    // Fails fast so that no caller receives a null Retrofit.
    if (retrofit == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return retrofit;
  }

  public static a.a.b_2<Retrofit> create(
      FileServiceModule module,
      c.a.a_2<Application> applicationProvider,
      c.a.a_2<LogSettings> configProvider,
      c.a.a_2<TokenProvider> sdkProvider) {
    return new FileServiceRetrofitFactory(module, applicationProvider, configProvider, sdkProvider);
  }
}
