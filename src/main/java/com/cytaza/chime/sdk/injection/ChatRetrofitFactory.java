/*
 * Supplies the Retrofit for the chat endpoint by pulling an Application, LogSettings and
 * TokenProvider from three providers and passing them to RetrofitModule.createChatRetrofit.
 * Nothing is cached: every get() resolves all three providers and builds a new Retrofit with its
 * own OkHttpClient. Sharing one instance therefore depends on whatever wraps this factory.
 */
package com.cytaza.chime.sdk.injection;

import android.app.Application;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.sdk.interceptors.TokenProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Factory for {@link Retrofit} that is used to communicate with the chat backend.
 */
public final class ChatRetrofitFactory implements Factory {
  private final RetrofitModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<LogSettings> configProvider;
  private final Provider<TokenProvider> sdkProvider;

  public ChatRetrofitFactory(
      RetrofitModule module,
      Provider<Application> applicationProvider,
      Provider<LogSettings> configProvider,
      Provider<TokenProvider> sdkProvider) {
    // These asserts run only with assertions enabled; otherwise a null provider is kept and fails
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
    return provideChatRetrofit();
  }

  public Retrofit provideChatRetrofit() {
    Retrofit retrofit = module.createChatRetrofit(applicationProvider.get(), configProvider.get(), sdkProvider.get());
    // Enforces the non-null contract of the module method so a null Retrofit fails here, not in a
    // consumer.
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
    return new ChatRetrofitFactory(module, applicationProvider, configProvider, sdkProvider);
  }
}
