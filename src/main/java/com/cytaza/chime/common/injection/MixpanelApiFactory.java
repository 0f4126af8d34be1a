/*
 * Supplies an Optional Mixpanel client by calling AppModule.provideMixpanelApi with the
 * Application from the provider each time get() runs. A missing client arrives as
 * Optional.absent() and passes straight through.
 */
package com.cytaza.chime.common.injection;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.google.common.base.Optional;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public final class MixpanelApiFactory implements Factory<Optional<MixpanelAPI>> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public MixpanelApiFactory(AppModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public Optional<MixpanelAPI> get() {
    Optional<MixpanelAPI> provided = module.provideMixpanelApi(applicationProvider.get());
    // This check only fires if the module returns a null Optional itself. It does not fire for an
    // absent Optional, which is a normal result.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Optional<MixpanelAPI>> create(
      AppModule module, Provider<Application> applicationProvider) {
    return new MixpanelApiFactory(module, applicationProvider);
  }

}
