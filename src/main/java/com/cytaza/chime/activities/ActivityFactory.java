/*
 * Supplies a VidyoActivity by passing the Activity from activityProvider to
 * VidyoActivity.VidyoModule.provideActivity. The module is called again on every get(), with
 * nothing cached between calls.
 */
package com.cytaza.chime.activities;

import android.app.Activity;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ActivityFactory implements Factory<VidyoActivity> {
    private final VidyoActivity.VidyoModule module;
    private final Provider<Activity> activityProvider;

    @Override
    public VidyoActivity get() {
        return provideActivity();
    }

    public ActivityFactory(VidyoActivity.VidyoModule module, Provider<Activity> activityProvider) {
        assert module != null;
        this.module = module;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
    }

    public VidyoActivity provideActivity() {
        VidyoActivity activity = module.provideActivity(activityProvider.get());
        // A null from the module is turned into a NullPointerException here, so anything injected
        // with a VidyoActivity can rely on it being non-null.
        if (activity == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return activity;
    }

    public static Factory<VidyoActivity> create(VidyoActivity.VidyoModule module, Provider<Activity> activityProvider) {
        return new ActivityFactory(module, activityProvider);
    }
}
