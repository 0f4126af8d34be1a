package com.cytaza.chime.sdk.injection;

import android.app.Application;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.sdk.interceptors.TokenProvider;

import retrofit2.Retrofit;

/**
 * Factory for {@link Retrofit} that is used to communicate with the chat backend.
 */
public final class ChatRetrofitFactory implements a.a.b_2 {
  private final RetrofitModule module;
  private final c.a.a_2<Application> applicationProvider;
  private final c.a.a_2<LogSettings> configProvider;
  private final c.a.a_2<TokenProvider> sdkProvider;

  public ChatRetrofitFactory(
      RetrofitModule module,
      c.a.a_2<Application> applicationProvider,
      c.a.a_2<LogSettings> configProvider,
      c.a.a_2<TokenProvider> sdkProvider) {
    // These checks work only with assertions enabled; otherwise a null argument surfaces when
    // provideChatRetrofit runs.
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
    return provideChatRetrofit();
  }

  /**
   * Builds a fresh chat Retrofit on every call, so keeping a single instance is up to the caller.
   */
  public Retrofit provideChatRetrofit() {
    Retrofit retrofit = module.createChatRetrofit(applicationProvider.b(), configProvider.b(), sdkProvider.b());
    // Fails fast so that no caller receives a null Retrofit.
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
    return new ChatRetrofitFactory(module, applicationProvider, configProvider, sdkProvider);
  }
}
