package com.cytaza.chime;

/**
 * Each get() builds a new interceptor around a broadcaster taken from the provider at that moment.
 */
public final class ProgressInterceptorFactory implements a.a.b_2 {
  private final c.a.a_2<ChimeOkHttpGlideModule.ProgressBroadcaster> broadcasterProvider;

  @Override
public Object b() {return get();}

  public ProgressInterceptorFactory(c.a.a_2<ChimeOkHttpGlideModule.ProgressBroadcaster> broadcasterProvider) {
    assert (broadcasterProvider != null);
    this.broadcasterProvider = broadcasterProvider;
  }

public ChimeOkHttpGlideModule.ProgressInterceptor get()
  {
    return new ChimeOkHttpGlideModule.ProgressInterceptor(this.broadcasterProvider.b());
  }

  public static a.a.b_2<ChimeOkHttpGlideModule.ProgressInterceptor> create(c.a.a_2<ChimeOkHttpGlideModule.ProgressBroadcaster> broadcasterProvider) {
    return new ProgressInterceptorFactory(broadcasterProvider);
  }
}
