/*
 * Opens ConversationActivity for one user. The id and name are stored at construction and passed
 * as the "USER_ID" and "USER_NAME" extras. It launches from the stored context, not from the
 * clicked view.
 */
package com.cytaza.chime.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytaza.chime.activities.ConversationActivity;

public class DirectMessageClickListener implements View.OnClickListener {
    private Context context;
    private String userId;
    private String userName;

    public DirectMessageClickListener(Context context, String userId, String userName) {
        this.context = context;
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public void onClick(View view) {
        Intent conversationIntent = new Intent(context, ConversationActivity.class);
        conversationIntent.putExtra("USER_ID", userId);
        conversationIntent.putExtra("USER_NAME", userName);
        context.startActivity(conversationIntent);
    }
}
