package com.cytaza.chime.common.injection;

import android.app.Application;
import android.hardware.SensorManager;

import a.a.b_2;
import c.a.a_2;

/**
 * Supplies the SensorManager from AppModule. Nothing is cached, so each call repeats the lookup.
 */
public final class SensorManagerFactory implements b_2 {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  public SensorManagerFactory(AppModule module, a_2<Application> applicationProvider) {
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

  public SensorManager get() {
    SensorManager provided = module.provideSensorManager(applicationProvider.b());
    // An unavailable sensor service surfaces here as a NullPointerException, not as null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static b_2<SensorManager> create(
      AppModule module, a_2<Application> applicationProvider) {
    return new SensorManagerFactory(module, applicationProvider);
  }

}
