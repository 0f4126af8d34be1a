/*
 * Sign-out progress dialog: indeterminate, so it shows no percentage, and not cancelable, so the
 * user cannot dismiss it, with its title and message read from string resources.
 */
package com.cytaza.chime.signout;

import android.app.ProgressDialog;
import android.content.Context;

import com.cytaza.chime.R;

public class SignOutProgressDialog extends ProgressDialog {

    public SignOutProgressDialog(Context context) {
        super(context);
        this.setIndeterminate(true);
        this.setCancelable(false);
        this.setTitle(context.getString(R.string.main_activity_sign_out_progress_dialog_title_text));
        this.setMessage(context.getString(R.string.main_activity_sign_out_progress_dialog_message_text));
    }
}
