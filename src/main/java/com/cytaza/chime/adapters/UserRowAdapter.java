/*
 * Fills the same user row layout from an in-memory list of UserEntity objects instead of a cursor.
 * getView inflates a row through createRowView only when no recycled view is passed in, then
 * bindRow fills it. bindRow hides the header, mute icon and leave button and fills the name,
 * title, avatar and presence. The list starts empty. setUsers replaces the whole list, while
 * addUsers appends to it, and both refresh attached views.
 */
package com.cytaza.chime.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.cytaza.chime.R;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.util.ChimeUtils;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.PresenceListUpdater;
import com.cytaza.chime.views.rows.UserRowHolder;

import java.util.Collections;
import java.util.List;

/**
 * Row adapter provides views for individual users, or "participants", on the
 * participants list page.
 */
public class UserRowAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final float avatarSize;
    private final int regularTextColor;
    private final int greyTextColor;
    private final String deactivatedHint;
    private final String invitedHint;

    /**
     * Starts as an empty list, so getCount is 0 until setUsers or addUsers is called.
     */
    private List<UserEntity> users = Collections.emptyList();

    public UserRowAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.avatarSize = context.getResources().getDimension(R.dimen.company_fragment_user_row_avatar_size);
        this.regularTextColor = ContextCompat.getColor(context, R.color.regular_text_color);
        this.greyTextColor = ContextCompat.getColor(context, R.color.grey_text_color);
        this.deactivatedHint = context.getString(R.string.conversation_options_fragment_participants_deactivated_hint_text);
        this.invitedHint = context.getString(R.string.conversation_options_fragment_participants_invited_hint_text);
    }

    public View createRowView(ViewGroup parent) {
        UserRowHolder holder = new UserRowHolder();
        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the parent while leaving the list view to attach it.
        View rowView = inflater.inflate(R.layout.view_user_adapter_row, parent, false);
        holder.space = (Space) rowView.findViewById(R.id.user_adapter_row_space);
        holder.header = (TextView) rowView.findViewById(R.id.user_adapter_row_header);
        holder.name = (TextView) rowView.findViewById(R.id.user_adapter_row_name);
        holder.title = (TextView) rowView.findViewById(R.id.user_adapter_row_title);
        holder.avatar = (ImageView) rowView.findViewById(R.id.user_adapter_row_avatar);
        holder.presence = (ImageView) rowView.findViewById(R.id.user_adapter_row_presence);
        holder.hasMuted = (ImageView) rowView.findViewById(R.id.user_adapter_row_has_muted);
        holder.leaveButton = (Button) rowView.findViewById(R.id.user_adapter_row_leave_button);
        rowView.setTag(holder);
        return rowView;
    }

    public void bindRow(View rowView, UserEntity user) {
        UserRowHolder holder = (UserRowHolder) rowView.getTag();
        // Unlike the cursor adapter, this adapter always hides the header, mute icon and leave
        // button. It never shows owner or leave controls.
        holder.header.setVisibility(View.GONE);
        holder.hasMuted.setVisibility(View.GONE);
        holder.leaveButton.setVisibility(View.GONE);
        hideSpace(holder.space);
        bindName(holder.name, user);
        bindTitle(holder.title, user);
        // Both avatar dimensions use the same dimension resource, read once in the constructor.
        ParticipantUtils.loadAvatar(context, holder.avatar, user, false, 1, false, avatarSize, avatarSize);
        bindAvatar(holder.presence, user);
    }

    private void hideSpace(Space space) {
        space.setVisibility(View.GONE);
    }

    private void bindName(TextView nameView, UserEntity user) {
        nameView.setText(ParticipantUtils.getDisplayName(nameView.getContext(), user, false, false));

        if (ParticipantUtils.isPendingUser(user)) {
            nameView.setTextColor(greyTextColor);
        } else {
            nameView.setTextColor(regularTextColor);
        }
    }

    private void bindTitle(TextView titleView, UserEntity user) {
        // Uses the same choice as the cursor adapter: deactivated hint for inactive users, invited
        // hint for active users who are neither verified nor imported, otherwise the user's title
        // when non-empty.
        String title = null;
        if (user.active) {
            if (user.verified || user.imported) {
                if (!TextUtils.isEmpty(user.title)) {
                    title = user.title;
                }
            } else {
                title = invitedHint;
            }
        } else {
            title = deactivatedHint;
        }
        // The chosen text, hint strings included, goes through NameFormatter.formatName, not just
        // the user's own title.
        titleView.setText(NameFormatter.formatName(title));
        titleView.setTextColor(greyTextColor);
    }


    private void bindAvatar(ImageView avatarView, UserEntity user) {
        avatarView.setVisibility(View.GONE);
        avatarView.setTag(null);
        // The presence view starts hidden with no tag. Only active, verified users are tagged with
        // their external id for presence.
        if (user.active && user.verified) {
            PresenceListUpdater.PresenceInfo.setPresenceTag(avatarView, user.externalId);
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view already carries its holder tag, so only a null view needs a new row
        // inflated.
        if (view == null) {
            view = createRowView(viewGroup);
        }
        bindRow(view, users.get(i));
        return view;
    }

    public void setUsers(List<UserEntity> users) {
        // Keeps the caller's list reference as given, so later changes the caller makes to it show
        // up here.
        this.users = users;
        this.notifyDataSetChanged();
    }

    public void addUsers(List<UserEntity> moreUsers) {
        // Appends the entries of moreUsers that ChimeUtils.filterNew returns after the existing
        // users, keeping their order. The result is a new ImmutableList, and Guava's copyOf throws
        // on any null element.
        this.users = ImmutableList.copyOf(Iterables.concat(users, ChimeUtils.filterNew(users, moreUsers)));
        this.notifyDataSetChanged();

    }
}
