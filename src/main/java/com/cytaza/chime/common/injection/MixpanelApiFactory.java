package com.cytaza.chime.common.injection;

import android.app.Application;

import a.a.b_2;
import c.a.a_2;
import com.google.a.a.k;
import com.mixpanel.android.mpmetrics.j;

/**
 * Each get() calls provideMixpanelApi again, which looks up the token resource again.
 */
public final class MixpanelApiFactory implements b_2 {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  public MixpanelApiFactory(AppModule module, a_2<Application> applicationProvider) {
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

  public k<j> get() {
    k<j> provided = module.provideMixpanelApi(applicationProvider.b());
    // A null result is rejected here, so get() never returns null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static b_2<k<j>> create(
      AppModule module, a_2<Application> applicationProvider) {
    return new MixpanelApiFactory(module, applicationProvider);
  }

}
