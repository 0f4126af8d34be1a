/*
 * Supplies RoomsApi to the dependency graph. Each get() asks the Retrofit provider again and has
 * RetrofitModule.provideChatApi create a new interface from it; this class caches nothing.
 */
package com.cytaza.chime.sdk.injection;

import com.cytaza.chime.sdk.rest.RoomsApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Factory for {@link RoomsApi}.
 */
public final class ChatApiFactory implements Factory {
  private final RetrofitModule module;
  private final Provider<Retrofit> retrofitProvider;

  public ChatApiFactory(
      RetrofitModule module,
      Provider<Retrofit> retrofitProvider) {
    // Java assert statements run only when assertions are enabled, so otherwise a null argument is
    // stored and fails later in get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object get() {
    return provideChatApi();
  }

  public RoomsApi provideChatApi() {
    RoomsApi roomsApi = module.provideChatApi(retrofitProvider.get());
    // Turns a null from the module into an immediate NullPointerException rather than a failure in
    // a consumer.
    if (roomsApi == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return roomsApi;
  }

  public static Factory<RoomsApi> create(RetrofitModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ChatApiFactory(module, retrofitProvider);
  }
}
