/*
 * Supplies an Optional<Sensor> on each get() by handing the SensorManager from
 * sensorManagerProvider to VidyoActivity.VidyoModule.provideMagnetometer.
 */
package com.cytaza.chime.activities;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import dagger.internal.Factory;
import javax.inject.Provider;
import com.google.common.base.Optional;

public final class SecondarySensorFactory implements Factory<Optional<Sensor>> {
    private final VidyoActivity.VidyoModule module;
    private final Provider<SensorManager> sensorManagerProvider;

    @Override
    public Optional<Sensor> get() {
        return provideSensor();
    }

    public SecondarySensorFactory(VidyoActivity.VidyoModule module, Provider<SensorManager> sensorManagerProvider) {
        assert module != null;
        this.module = module;
        assert sensorManagerProvider != null;
        this.sensorManagerProvider = sensorManagerProvider;
    }

    public Optional<Sensor> provideSensor() {
        // The SensorManager is fetched from its provider on every call. This factory has the same
        // type as the accelerometer factory, so only this module method tells the two apart.
        Optional<Sensor> sensor = module.provideMagnetometer(sensorManagerProvider.get());
        // Only a null Optional is rejected here. An absent Optional passes through unchanged, so
        // consumers must still check isPresent() before using the sensor.
        if (sensor == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return sensor;
    }

    public static Factory<Optional<Sensor>> create(VidyoActivity.VidyoModule module, Provider<SensorManager> sensorManagerProvider) {
        return new SecondarySensorFactory(module, sensorManagerProvider);
    }
}
