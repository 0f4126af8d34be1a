package com.cytaza.chime.common;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * A simple Application that tracks the current activity such that other components can access that information
 * without needing to have direct access to the Activity lifecycle events
 */
public abstract class ActivityTrackingApplication extends Application {
    /**
     * Weak, so a finished activity can be collected; get() may return null even after a set.
     */
    private WeakReference<Activity> currentActivity;

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    public void clearCurrentActivity(Activity activity) {
        // Clears only if the given activity is still the current one, so a late callback from an
        // older activity cannot wipe a newer one.
        if (currentActivity != null && currentActivity.get() == activity) {
            setCurrentActivity(null);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }
}
