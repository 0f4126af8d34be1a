/*
 * Supplies the Activity returned by ChimeActivity.ActivityModule.provideActivity on each get(),
 * and throws NullPointerException if the module returns null.
 */
package com.cytaza.chime.activities;

import android.app.Activity;
import dagger.internal.Factory;

public final class ActivityProvider implements Factory<Activity> {
    private final ChimeActivity.ActivityModule module;

    @Override
    public Activity get() {
        return provideActivity();
    }

    public ActivityProvider(ChimeActivity.ActivityModule module) {
        assert module != null;
        this.module = module;
    }

    public Activity provideActivity() {
        // The module returns its enclosing ChimeActivity, so every call from one module yields
        // that same activity instance.
        Activity activity = module.provideActivity();
        if (activity == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return activity;
    }

    public static Factory<Activity> create(ChimeActivity.ActivityModule module) {
        return new ActivityProvider(module);
    }
}
