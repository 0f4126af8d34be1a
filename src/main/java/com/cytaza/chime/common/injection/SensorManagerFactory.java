/*
 * Returns a SensorManager on each get() by giving the provider's Application to
 * AppModule.provideSensorManager. Constructor arguments are asserted non-null only when assertions
 * are on, and create just forwards to the constructor.
 */
package com.cytaza.chime.common.injection;

import android.app.Application;
import android.hardware.SensorManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SensorManagerFactory implements Factory<SensorManager> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public SensorManagerFactory(AppModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public SensorManager get() {
    SensorManager provided = module.provideSensorManager(applicationProvider.get());
    // getSystemService may yield null for the sensor service, and that case is turned into a
    // NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SensorManager> create(
      AppModule module, Provider<Application> applicationProvider) {
    return new SensorManagerFactory(module, applicationProvider);
  }

}
