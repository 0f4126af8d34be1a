package com.cytaza.chime.common.injection.module;

import android.app.Activity;

/**
 * Abstract holder for a single Activity given at construction, which ActivityFactory reads through
 * getActivity.
 */
public abstract class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
