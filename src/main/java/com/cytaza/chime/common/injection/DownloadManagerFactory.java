/*
 * Produces a DownloadManager on demand by handing the provider's Application to
 * AppModule.provideDownloadManager. Nothing is stored between calls, and the asserts on the
 * constructor arguments only run with assertions enabled.
 */
package com.cytaza.chime.common.injection;

import android.app.Application;
import android.app.DownloadManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadManagerFactory implements Factory<DownloadManager> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public DownloadManagerFactory(AppModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public DownloadManager get() {
    DownloadManager provided = module.provideDownloadManager(applicationProvider.get());
    // A null download service is rejected here with NullPointerException rather than returned.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DownloadManager> create(
      AppModule module, Provider<Application> applicationProvider) {
    return new DownloadManagerFactory(module, applicationProvider);
  }

}
