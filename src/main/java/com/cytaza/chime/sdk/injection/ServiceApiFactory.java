/*
 * Supplies ChatApi by passing the Retrofit from the injected provider to
 * RetrofitModule.provideServiceApi. Each get() resolves the provider again and creates a new
 * interface, with no caching here.
 */
package com.cytaza.chime.sdk.injection;

import com.cytaza.chime.sdk.rest.ChatApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Factory for {@link ChatApi}.
 */
public final class ServiceApiFactory implements Factory {
  private final RetrofitModule module;
  private final Provider<Retrofit> retrofitProvider;

  public ServiceApiFactory(
      RetrofitModule module,
      Provider<Retrofit> retrofitProvider) {
    // Java asserts are skipped unless assertions are enabled, so a null argument would otherwise
    // fail later in get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object get() {
    return provideServiceApi();
  }

  public ChatApi provideServiceApi() {
    ChatApi chatApi = module.provideServiceApi(retrofitProvider.get());
    // Fails immediately on a null result so the non-null contract of the module method holds for
    // callers.
    if (chatApi == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return chatApi;
  }

  public static Factory<ChatApi> create(RetrofitModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceApiFactory(module, retrofitProvider);
  }
}
