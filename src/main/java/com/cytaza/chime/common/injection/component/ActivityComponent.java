package com.cytaza.chime.common.injection.component;

import android.app.Activity;
import android.content.Context;

/**
 * Exposes the current Activity and a Context to callers of an activity-level component.
 */
public interface ActivityComponent {
    Activity getActivity2();
    Context getContext();
}
