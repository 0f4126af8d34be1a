/*
 * Sets ChimeOkHttpGlideModule's interceptor field from a ProgressInterceptor provider. The Glide
 * module calls inject in applyOptions, and registerComponents later adds that field to its OkHttp
 * client, so injection has to happen first.
 */
package com.cytaza.chime;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChimeOkHttpGlideModuleMembersInjector implements MembersInjector<ChimeOkHttpGlideModule> {
  private final Provider<ChimeOkHttpGlideModule.ProgressInterceptor> interceptorProvider;

  public ChimeOkHttpGlideModuleMembersInjector(Provider<ChimeOkHttpGlideModule.ProgressInterceptor> interceptorProvider)
  {
    assert (interceptorProvider != null);
    this.interceptorProvider = interceptorProvider;
  }

  @Override
public void injectMembers(ChimeOkHttpGlideModule instance)
  {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the provider again on each call; whether that yields a new interceptor depends on the
    // provider passed to create.
    instance.interceptor = this.interceptorProvider.get();
  }

  public static MembersInjector<ChimeOkHttpGlideModule> create(Provider<ChimeOkHttpGlideModule.ProgressInterceptor> interceptorProvider)
  {
    return new ChimeOkHttpGlideModuleMembersInjector(interceptorProvider);
  }
}
