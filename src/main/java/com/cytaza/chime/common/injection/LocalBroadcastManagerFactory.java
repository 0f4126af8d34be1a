package com.cytaza.chime.common.injection;

import android.app.Application;
import android.support.v4.content.i;

import a.a.b_2;
import c.a.a_2;

/**
 * Supplies the object from AppModule.provideLocalBroadcastManager. The module is asked again on
 * every get().
 */
public final class LocalBroadcastManagerFactory implements b_2 {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  public LocalBroadcastManagerFactory(AppModule module, a_2<Application> applicationProvider) {
    // These asserts run only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public i get() {
    i provided = module.provideLocalBroadcastManager(applicationProvider.b());
    // A null from the module is rejected here, so callers of get() never receive null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static b_2<i> create(
      AppModule module, a_2<Application> applicationProvider) {
    return new LocalBroadcastManagerFactory(module, applicationProvider);
  }

}
