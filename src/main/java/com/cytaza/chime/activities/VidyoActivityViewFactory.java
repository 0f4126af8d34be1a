/*
 * Builds VidyoActivity.ConferenceCallback objects, each from an Activity taken from the provider;
 * no members injector is involved, so that constructor argument is the only dependency supplied.
 */
package com.cytaza.chime.activities;

import android.app.Activity;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class VidyoActivityViewFactory
        implements Factory<VidyoActivity.ConferenceCallback> {
    private final Provider<Activity> activityProvider;

    public VidyoActivityViewFactory(
            Provider<Activity> activityProvider) {
        // The provider must be non-null; the assert checks this only when assertions are enabled.
        assert activityProvider != null;
        this.activityProvider = activityProvider;
    }

    @Override
    public VidyoActivity.ConferenceCallback get() {
        return newVidyoActivityView();
    }

    public VidyoActivity.ConferenceCallback newVidyoActivityView() {
        // A new callback is created on each get(), and activityProvider.get() is called every
        // time.
        VidyoActivity.ConferenceCallback instance = new VidyoActivity.ConferenceCallback(activityProvider.get());
        return instance;
    }

    public static Factory<VidyoActivity.ConferenceCallback> create(
            Provider<Activity> activityProvider) {
        return new VidyoActivityViewFactory(activityProvider);
    }
}
