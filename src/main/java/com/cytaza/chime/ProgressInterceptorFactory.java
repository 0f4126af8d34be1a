/*
 * Creates a new ProgressInterceptor on each get call, wrapping a broadcaster taken from the
 * injected provider. This is the type that ChimeOkHttpGlideModuleMembersInjector assigns to the
 * Glide module's interceptor field.
 */
package com.cytaza.chime;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProgressInterceptorFactory implements Factory {
  private final Provider<ChimeOkHttpGlideModule.ProgressBroadcaster> broadcasterProvider;

  public ProgressInterceptorFactory(Provider<ChimeOkHttpGlideModule.ProgressBroadcaster> broadcasterProvider) {
    assert (broadcasterProvider != null);
    this.broadcasterProvider = broadcasterProvider;
  }

public ChimeOkHttpGlideModule.ProgressInterceptor get()
  {
    // A constructor result cannot be null, so no null check is needed here.
    return new ChimeOkHttpGlideModule.ProgressInterceptor(this.broadcasterProvider.get());
  }

  public static Factory<ChimeOkHttpGlideModule.ProgressInterceptor> create(Provider<ChimeOkHttpGlideModule.ProgressBroadcaster> broadcasterProvider) {
    return new ProgressInterceptorFactory(broadcasterProvider);
  }
}
