package com.cytaza.chime.sdk.injection;

import com.cytaza.chime.sdk.rest.RoomsApi;

import retrofit2.Retrofit;

/**
 * Factory for {@link RoomsApi}.
 */
public final class ChatApiFactory implements a.a.b_2 {
  private final RetrofitModule module;
  private final c.a.a_2<Retrofit> retrofitProvider;

  public ChatApiFactory(
      RetrofitModule module,
      c.a.a_2<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object b() {
    return provideChatApi();
  }

  /**
   * Returns RoomsApi via the module's provideChatApi, built from the Retrofit the provider
   * supplies. The factory keeps no instance.
   */
  public RoomsApi provideChatApi() {
    RoomsApi roomsApi = module.provideChatApi(retrofitProvider.b());
    // A null result fails at once with NullPointerException.
    if (roomsApi == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return roomsApi;
  }

  public static a.a.b_2<RoomsApi> create(RetrofitModule module,
      c.a.a_2<Retrofit> retrofitProvider) {
    return new ChatApiFactory(module, retrofitProvider);
  }
}
