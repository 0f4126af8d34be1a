package com.cytaza.chime.sdk.injection;

import com.cytaza.chime.sdk.rest.VidyoApi;

import retrofit2.Retrofit;

/**
 * Factory for {@link VidyoApi}.
 */
public final class ConversationApiFactory implements a.a.b_2 {
  private final RetrofitModule module;
  private final c.a.a_2<Retrofit> retrofitProvider;

  public ConversationApiFactory(
      RetrofitModule module,
      c.a.a_2<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object b() {
    return provideConversationApi();
  }

  /**
   * Returns VidyoApi via the module's provideConversationApi. Which endpoint it talks to depends
   * entirely on the Retrofit provider passed in.
   */
  public VidyoApi provideConversationApi() {
    VidyoApi vidyoApi = module.provideConversationApi(retrofitProvider.b());
    // A null result fails at once with NullPointerException.
    if (vidyoApi == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return vidyoApi;
  }

  public static a.a.b_2<VidyoApi> create(RetrofitModule module,
      c.a.a_2<Retrofit> retrofitProvider) {
    return new ConversationApiFactory(module, retrofitProvider);
  }
}
