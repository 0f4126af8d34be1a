package com.cytaza.chime.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytaza.chime.utils.IntentUtils;

public class DialClickListener implements View.OnClickListener {
    private Context context;
    private String phoneNumber;

    public DialClickListener(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        // Builds a dial intent from the phone number. The null chooser title leaves the title to
        // the system.
        Intent intent = IntentUtils.createDialIntent(phoneNumber);

        context.startActivity(Intent.createChooser(intent, null));
    }
}
