package com.cytaza.chime.common.injection;

import android.app.Application;
import android.app.DownloadManager;

import a.a.b_2;
import c.a.a_2;

/**
 * Supplies the DownloadManager from AppModule. Nothing is cached, so each call repeats the lookup.
 */
public final class DownloadManagerFactory implements b_2 {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  public DownloadManagerFactory(AppModule module, a_2<Application> applicationProvider) {
    // Both checks are asserts, so a null argument passes silently unless assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public DownloadManager get() {
    DownloadManager provided = module.provideDownloadManager(applicationProvider.b());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Returns this factory typed by what get() yields.
   */
  public static b_2<DownloadManager> create(
      AppModule module, a_2<Application> applicationProvider) {
    return new DownloadManagerFactory(module, applicationProvider);
  }

}
