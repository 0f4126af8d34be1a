/*
 * Starts fade and scale animations on views through ViewPropertyAnimator, setting visibility and a
 * shrunk tag so callers can tell the end state. Fades switch between VISIBLE and GONE. expand and
 * shrink scale both axes between 0 and 1 with an accelerating curve, and the tag
 * R.id.tag_view_shrunk is set to false when an expand starts and to true only after a shrink
 * finishes.
 */
package com.cytaza.chime.common.store;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;

import com.cytaza.chime.common.R;

/**
 * Provides common animations defined for chime views.
 */
public class ViewAnimations {

    public static void fadeIn(View view, long duration) {
        // Alpha is set to 0 before the view becomes visible so that it does not appear at its old
        // opacity first.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(1.0f);
    }

    public static void fadeOut(final View view, long duration) {
        view.animate()
                .setDuration(duration)
                .alpha(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The view becomes GONE only after the fade ends, so it keeps its layout
                        // space while it fades.
                        view.setVisibility(View.GONE);
                    }
                });
    }

    public static void expand(View view, long duration) {
        expand(view, duration, null);
    }

    public static void expand(View view, long duration, Runnable endAction) {
        // Both axes are set to 0 first, so the view always grows from nothing, whatever its scale
        // was before.
        view.setScaleX(0);
        view.setScaleY(0);
        // Marked as not shrunk right away, before the animation runs.
        view.setTag(R.id.tag_view_shrunk, false);
        ViewPropertyAnimator animator = view.animate()
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .scaleX(1f).scaleY(1f);
        if(endAction != null) {
            animator.withEndAction(endAction);
        }
    }

    public static void shrink(final View view, long duration) {
        shrink(view, duration, null);
    }

    public static void shrink(final View view, long duration, final Runnable endAction) {
        view.animate()
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .scaleX(0).scaleY(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is set in the end action, so while the shrink runs it still
                        // holds its earlier value.
                        view.setTag(R.id.tag_view_shrunk, true);
                        if(endAction != null) {
                            endAction.run();
                        }
                    }
                });
    }
}
