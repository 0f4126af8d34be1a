package com.cytaza.chime.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytaza.chime.utils.IntentUtils;

public class ShareLinkClickListener implements View.OnClickListener {
    private Context context;
    private String link;

    public ShareLinkClickListener(Context context, String link) {
        this.context = context;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        // Builds a dial intent from the link. The null chooser title leaves the title to the
        // system.
        Intent intent = IntentUtils.createDialIntent(link);

        context.startActivity(Intent.createChooser(intent, null));
    }
}
