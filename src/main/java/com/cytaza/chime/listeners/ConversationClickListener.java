/*
 * Opens ConversationActivity, without extras, from the context of the clicked view, so one
 * instance can serve views in any activity.
 */
package com.cytaza.chime.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytaza.chime.activities.ConversationActivity;

public class ConversationClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        final Context context = view.getContext();
        final Intent conversationIntent = new Intent(context, ConversationActivity.class);
        context.startActivity(conversationIntent);
    }
}
