/*
 * Runs a caller's action, first showing a warning when the email address needs one. The dialog
 * appears only when the reject_jivesoftware_com resource flag is true and the address ends with
 * the fixed domain suffix. In that dialog the user either continues, which runs the action, or
 * opens a web page, which does not. In every other case the action runs at once.
 */
package com.cytaza.chime.auth.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.cytaza.chime.auth.R;

public class JiverEmailWarning {
    public static void warnJiverEmail(final Context context, final String email, final Runnable action) {
        Resources resources = context.getResources();
        final boolean jiveEmailsBanned = resources.getBoolean(R.bool.reject_jivesoftware_com);
        // The flag is checked first, so email may be null while the flag is false. The suffix
        // match is case-sensitive, so an upper-case domain does not trigger the dialog.
        if (jiveEmailsBanned && email.endsWith("@company.example")) {
            // The dialog cannot be dismissed with back or an outside tap, so the user must pick
            // one of the two buttons.
            new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
                    .setTitle(R.string.jiver_email_warning_title)
                    .setCancelable(false)
                    .setMessage(R.string.jiver_email_warning_message)
                    .setNegativeButton(R.string.jiver_email_warning_ignore, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            action.run();
                        }
                    }).setPositiveButton(R.string.jiver_email_warning_install_beta, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // This button opens the page through an ACTION_VIEW intent and never
                            // runs the action, so the caller's flow does not continue from here.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://app.example/preview"));
                            context.startActivity(intent);
                        }
                    }).create().show();
        } else {
            action.run();
        }
    }
}
