package com.cytaza.chime;

/**
 * Sets the single interceptor field of ChimeOkHttpGlideModule. Other fields, context included, are
 * left alone.
 */
public final class ChimeOkHttpGlideModuleMembersInjector implements a.b_2<ChimeOkHttpGlideModule> {
  private final c.a.a_2<ChimeOkHttpGlideModule.ProgressInterceptor> interceptorProvider;

  public ChimeOkHttpGlideModuleMembersInjector(c.a.a_2<ChimeOkHttpGlideModule.ProgressInterceptor> interceptorProvider)
  {
    assert (interceptorProvider != null);
    this.interceptorProvider = interceptorProvider;
  }

  @Override
public void a(ChimeOkHttpGlideModule instance)
  {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The interceptor comes from the provider on each injection, so two injections give two
    // different interceptors.
    instance.interceptor = this.interceptorProvider.b();
  }

  public static a.b_2<ChimeOkHttpGlideModule> create(c.a.a_2<ChimeOkHttpGlideModule.ProgressInterceptor> interceptorProvider)
  {
    return new ChimeOkHttpGlideModuleMembersInjector(interceptorProvider);
  }
}
