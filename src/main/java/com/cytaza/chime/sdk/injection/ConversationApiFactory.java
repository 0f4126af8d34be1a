/*
 * Supplies VidyoApi by handing the Retrofit from the injected provider to
 * RetrofitModule.provideConversationApi. Each get() queries the provider again and creates the
 * interface anew.
 */
package com.cytaza.chime.sdk.injection;

import com.cytaza.chime.sdk.rest.VidyoApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Factory for {@link VidyoApi}.
 */
public final class ConversationApiFactory implements Factory {
  private final RetrofitModule module;
  private final Provider<Retrofit> retrofitProvider;

  public ConversationApiFactory(
      RetrofitModule module,
      Provider<Retrofit> retrofitProvider) {
    // Asserts are checked only when assertions are enabled; without them a null module or provider
    // surfaces later as a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object get() {
    return provideConversationApi();
  }

  public VidyoApi provideConversationApi() {
    VidyoApi vidyoApi = module.provideConversationApi(retrofitProvider.get());
    // A null from the module fails here right away instead of reaching the caller.
    if (vidyoApi == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return vidyoApi;
  }

  public static Factory<VidyoApi> create(RetrofitModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ConversationApiFactory(module, retrofitProvider);
  }
}
