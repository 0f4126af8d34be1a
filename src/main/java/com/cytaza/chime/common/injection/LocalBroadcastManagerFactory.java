/*
 * Supplies the LocalBroadcastManager by passing the Application from the provider to
 * AppModule.provideLocalBroadcastManager on each get(). The instance returned is whatever
 * LocalBroadcastManager.getInstance yields for that Application, and the factory keeps no copy of
 * it.
 */
package com.cytaza.chime.common.injection;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalBroadcastManagerFactory implements Factory<LocalBroadcastManager> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public LocalBroadcastManagerFactory(AppModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public LocalBroadcastManager get() {
    LocalBroadcastManager provided = module.provideLocalBroadcastManager(applicationProvider.get());
    // The module result is checked for null so that get() throws NullPointerException instead of
    // passing null on to callers.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocalBroadcastManager> create(
      AppModule module, Provider<Application> applicationProvider) {
    return new LocalBroadcastManagerFactory(module, applicationProvider);
  }

}
