/*
 * Fills the injectable fields of a ChimeActivity: session, logger, shakeDetector and
 * sensorManager. The AppCompatActivity injector runs first, then each of the four providers is
 * asked for a value on every call. The static create method only forwards its arguments to the
 * constructor, so both routes build the same injector.
 */
package com.cytaza.chime.activities;

import android.hardware.SensorManager;
import android.support.v7.app.AppCompatActivity;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.utils.AppPreferences;
import com.squareup.seismic.ShakeDetector;

public final class BaseActivityMembersInjector implements MembersInjector<ChimeActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<AppPreferences> sessionProvider;
  private final Provider<Logger2> loggerProvider;
  private final Provider<ShakeDetector> shakeDetectorProvider;
  private final Provider<SensorManager> sensorManagerProvider;

  public BaseActivityMembersInjector(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<AppPreferences> sessionProvider, Provider<Logger2> loggerProvider,
      Provider<ShakeDetector> shakeDetectorProvider, Provider<SensorManager> sensorManagerProvider) {
    // Each argument is required to be non-null, but the asserts run only when assertions are
    // enabled; a null stored here fails only at the next injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert shakeDetectorProvider != null;
    this.shakeDetectorProvider = shakeDetectorProvider;
    assert sensorManagerProvider != null;
    this.sensorManagerProvider = sensorManagerProvider;
  }

  @Override
  public void injectMembers(ChimeActivity instance) {
    // A null instance is rejected before any injector or provider is touched, so no provider value
    // is fetched for nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector goes first so the AppCompatActivity layer is filled before these four
    // fields are assigned.
    supertypeInjector.injectMembers(instance);
    instance.session = sessionProvider.get();
    instance.logger = loggerProvider.get();
    instance.shakeDetector = shakeDetectorProvider.get();
    instance.sensorManager = sensorManagerProvider.get();
  }

  public static MembersInjector<ChimeActivity> create(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<AppPreferences> sessionProvider, Provider<Logger2> loggerProvider,
      Provider<ShakeDetector> shakeDetectorProvider, Provider<SensorManager> sensorManagerProvider) {
    return new BaseActivityMembersInjector(supertypeInjector, sessionProvider, loggerProvider,
        shakeDetectorProvider, sensorManagerProvider);
  }
}
