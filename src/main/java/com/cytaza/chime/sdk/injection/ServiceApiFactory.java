package com.cytaza.chime.sdk.injection;

import com.cytaza.chime.sdk.rest.ChatApi;

import retrofit2.Retrofit;

/**
 * Factory for {@link ChatApi}.
 */
public final class ServiceApiFactory implements a.a.b_2 {
  private final RetrofitModule module;
  private final c.a.a_2<Retrofit> retrofitProvider;

  public ServiceApiFactory(
      RetrofitModule module,
      c.a.a_2<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object b() {
    return provideServiceApi();
  }

  /**
   * Returns ChatApi via the module's provideServiceApi, creating a new instance on each call.
   */
  public ChatApi provideServiceApi() {
    ChatApi chatApi = module.provideServiceApi(retrofitProvider.b());
    // Rejects a null result here rather than passing it on to callers.
    if (chatApi == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return chatApi;
  }

  public static a.a.b_2<ChatApi> create(RetrofitModule module,
      c.a.a_2<Retrofit> retrofitProvider) {
    return new ServiceApiFactory(module, retrofitProvider);
  }
}
