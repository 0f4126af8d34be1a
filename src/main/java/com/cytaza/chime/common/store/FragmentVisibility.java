/*
 * Relays user-visibility changes to a fragment that implements VisibilityAware, and defers
 * onVisible to a later main-thread turn when the fragment has no view yet.
 */
package com.cytaza.chime.common.store;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

public class FragmentVisibility {

    public static void setUserVisible(final VisibilityAware visibilityAware, boolean visible) {
        // Only fragments are accepted, because the check below needs Fragment.getView.
        if (!(visibilityAware instanceof Fragment)) {
            throw new IllegalArgumentException("visibilityAware must be a fragment.");
        }

        final Fragment fragment = (Fragment) visibilityAware;
        if (visible) {
            if(fragment.getView() != null) {
                visibilityAware.onVisible();
            } else {
                // Posted to the main looper so it runs after the current work; the view is not
                // checked again when it runs.
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override public void run() {
                                visibilityAware.onVisible();
                            }
                        });
            }
        } else {
            visibilityAware.onHidden();
        }
    }

    public interface VisibilityAware {
        void onVisible();
        void onHidden();
    }

}
