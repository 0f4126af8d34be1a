package com.cytaza.chime.views.rows;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

/**
 * Child views of one user row, kept as the row view's tag by the user adapters. The presence view
 * carries the row's PresenceListUpdater.PresenceInfo tag.
 */
public class UserRowHolder {
    public Space space;
    public TextView header;
    public ImageView hasMuted;
    public TextView name;
    public TextView title;
    public ImageView avatar;
    public ImageView presence;
    public TextView owner;
    public Button leaveButton;
    public View divider;
}
