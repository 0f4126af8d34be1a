/*
 * Handles the confirm button of the sign-out dialog. It clears pending notifications, records a
 * "Log Out" tracking event and closes the dialog. It then shows the progress dialog, turns off the
 * ShareActivity component and starts the sign-out service. The four collaborators are set once by
 * the constructor and only read in onClick.
 */
package com.cytaza.chime.signout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cytaza.chime.activities.ShareActivity;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.notifications.InboxNotifier;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.PackageUtils;

public class SignOutClickListener implements DialogInterface.OnClickListener {

    private Activity activity;
    private SignOutProgressDialog progressDialog;
    private MixpanelTracker tracker;
    private InboxNotifier userSession;

    public SignOutClickListener(
            Activity activity,
            SignOutProgressDialog progressDialog,
            InboxNotifier userSession,
            MixpanelTracker tracker
    ) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.userSession = userSession;
        this.tracker = tracker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Cancel any pending notifications
        userSession.clearNotifications();

        tracker.track("Log Out");
        dialog.cancel();

        progressDialog.show();
        // Passing false switches the ShareActivity component off before the sign-out service is
        // started.
        PackageUtils.setComponentEnabled(activity, false, ShareActivity.class);

        Intent signoutIntent = IntentUtils.createSignOutIntent(activity);

        // This listener only starts the service; it never dismisses the progress dialog it showed.
        activity.startService(signoutIntent);
    }
}
