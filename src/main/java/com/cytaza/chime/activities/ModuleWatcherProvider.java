/*
 * Supplies a ShakeDetector from ChimeActivity.ActivityModule.provideWatcher. That method
 * constructs a new detector with the enclosing ChimeActivity as its listener, so each get() yields
 * a separate detector.
 */
package com.cytaza.chime.activities;

import com.squareup.seismic.ShakeDetector;
import dagger.internal.Factory;

public final class ModuleWatcherProvider implements Factory<ShakeDetector> {
    private final ChimeActivity.ActivityModule module;

    @Override
    public ShakeDetector get() {
        return provideWatcher();
    }

    public ModuleWatcherProvider(ChimeActivity.ActivityModule module) {
        assert module != null;
        this.module = module;
    }

    public ShakeDetector provideWatcher() {
        ShakeDetector watcher = module.provideWatcher();
        // A null from the module becomes a NullPointerException here instead of reaching an
        // injected field.
        if (watcher == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return watcher;
    }

    public static Factory<ShakeDetector> create(ChimeActivity.ActivityModule module) {
        return new ModuleWatcherProvider(module);
    }
}
