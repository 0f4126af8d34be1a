/*
 * Shows an AsyncError as an alert dialog. showAsyncError maps the error's message, detail and up
 * to three optional actions onto the dialog's title, body, and positive, negative and neutral
 * buttons. Each action button gets an ActionClickListener that fires that action's PendingIntent
 * when tapped.
 */
package com.cytaza.chime.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.cytaza.chime.R;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.receivers.AsyncErrorBroadcastReceiver.AsyncError;

public class AsyncErrorUtils {
    private static final Logger2 logger = new Logger2();

    public static void showAsyncError(Activity activity, AsyncError error) {
        // detail is read with get() and no presence check, so every error passed here must carry a
        // detail. dismissable decides whether the user can cancel the dialog without pressing a
        // button.
        AlertDialog.Builder ab = new AlertDialog.Builder(activity, R.style.ChimeAlertDialog).setCancelable(error.dismissable)
                .setTitle(error.message)
                .setMessage(error.detail.get());

        if (error.primaryAction.isPresent()) {
            AsyncError.Action primaryAction = error.primaryAction.get();
            ab.setPositiveButton(primaryAction.title, new ActionClickListener(primaryAction));
        } else {
            // Without a primary action there is still an OK button. Its null listener means a tap
            // only dismisses the dialog.
            ab.setPositiveButton(android.R.string.ok, null);
        }

        if (error.secondaryAction.isPresent()) {
            AsyncError.Action action = error.secondaryAction.get();
            ab.setNegativeButton(action.title, new ActionClickListener(action));
        }

        if (error.tertiaryAction.isPresent()) {
            AsyncError.Action action = error.tertiaryAction.get();
            ab.setNeutralButton(action.title, new ActionClickListener(action));
        }

        ab.show();
    }

    private static class ActionClickListener implements DialogInterface.OnClickListener {
        private AsyncError.Action action;

        public ActionClickListener(AsyncError.Action action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                action.intent.send();
            } catch (PendingIntent.CanceledException e) {
                logger.error("AsyncErrorUtils",
                        "PendingIntent for action " + action.title + " " +
                                " was canceled. Make sure all notifications/dialogs were dismissed properly.");
            }
    }
    }
}
