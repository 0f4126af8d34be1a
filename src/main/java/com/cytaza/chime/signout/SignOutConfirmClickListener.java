/*
 * Reacts to a view click by building a confirmation dialog styled with ChimeAlertDialog. Its
 * positive button runs a SignOutClickListener built from this object's activity, progress dialog
 * and tracker. Its negative button has no listener, so it only closes the dialog.
 */
package com.cytaza.chime.signout;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cytaza.chime.R;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.notifications.InboxNotifier;

public class SignOutConfirmClickListener implements View.OnClickListener {

    private Activity activity;
    private SignOutProgressDialog progressDialog;
    private MixpanelTracker tracker;

    public SignOutConfirmClickListener(
            Activity activity,
            SignOutProgressDialog progressDialog,
            MixpanelTracker tracker
    ) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.tracker = tracker;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.ChimeAlertDialog);

        alertDialogBuilder
                .setMessage(R.string.sign_out_confirmation_dialog_message_text);

        // Sign Out button
        SignOutClickListener onClickSignOut = new SignOutClickListener(activity, progressDialog, new InboxNotifier(activity), tracker);
        // A new InboxNotifier and sign-out handler are created on every click, so no state is
        // carried from one dialog to the next.
        alertDialogBuilder.setPositiveButton(R.string.sign_out_confirmation_dialog_positive_text, onClickSignOut);

        // Cancel button
        alertDialogBuilder
                .setNegativeButton(R.string.sign_out_confirmation_dialog_negative_text, null);

        // A separate dialog is created and shown for each click on the view.
        alertDialogBuilder.create().show();
    }
}
