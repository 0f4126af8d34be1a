/*
 * On click, builds a mail intent from the stored link through IntentUtils, with two empty strings,
 * and shows an untitled chooser from the stored context.
 */
package com.cytaza.chime.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytaza.chime.utils.IntentUtils;

public class ShareClickListener implements View.OnClickListener {
    private Context context;
    private String link;

    public ShareClickListener(Context context, String link) {
        this.context = context;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        Intent intent = IntentUtils.createMailtoIntent(link, "", "");
        context.startActivity(Intent.createChooser(intent, null));
    }
}
