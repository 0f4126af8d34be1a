/*
 * Binds each row of a participants cursor to a user row view. newView inflates the row and caches
 * its child views in a UserRowHolder stored as the view's tag, and bindView reads that holder
 * back. bindView reads the mute, room type, public and owner columns directly and converts the row
 * to a UserEntity, then each private helper fills one part of the row. Colours, hint strings,
 * avatar size and the signed-in user id are read once in the constructor. The leave button appears
 * only on the signed-in user's own row and gets one of the two listeners set through the setters,
 * so those setters should be called before rows are bound.
 */
package com.cytaza.chime.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.fragments.ConversationOptionsFragment;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.PresenceListUpdater;
import com.cytaza.chime.views.rows.UserRowHolder;

/**
 * Cursor adapter provides views for individual users, or "participants", on the
 * participants list page.
 */
public class UserCursorAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    private final float avatarSize;
    private final int regularTextColor;
    private final int greyTextColor;
    private final int orangeTextColor;
    private final String deactivatedHint;
    private final String invitedHint;
    /**
     * Compared against each row's user id to decide whether that row is the signed-in user's and
     * may show the leave button.
     */
    private final String currentUserId;

    /**
     * Attached to the leave button when the cursor has more than one row; singleClickListener is
     * used when it has one row or none.
     */
    private ConversationOptionsFragment.ParticipantOptionsClickListener multiClickListener;
    private ConversationOptionsFragment.ParticipantOptionsClickListener singleClickListener;
    private boolean showDivider;
    /**
     * While true, a visible leave button is drawn grey and is neither clickable nor enabled.
     */
    private boolean busy;

    public UserCursorAdapter(Context context, Cursor c, boolean showDivider) {
        // The false flag turns off automatic requery; the adapter keeps only the application
        // context.
        super(context.getApplicationContext(), c, false);
        this.showDivider = showDivider;
        this.inflater = LayoutInflater.from(context);
        this.avatarSize = context.getResources().getDimension(R.dimen.company_fragment_user_row_avatar_size);
        this.regularTextColor = context.getResources().getColor(R.color.regular_text_color);
        this.greyTextColor = context.getResources().getColor(R.color.grey_text_color);
        this.orangeTextColor = context.getResources().getColor(R.color.orange_text_color);
        this.deactivatedHint = context.getString(R.string.conversation_options_fragment_participants_deactivated_hint_text);
        this.invitedHint = context.getString(R.string.conversation_options_fragment_participants_invited_hint_text);
        this.currentUserId = AccountUtils.getUserId(context);
    }

    public void setMultiClickListener(ConversationOptionsFragment.ParticipantOptionsClickListener multiClickListener) {
        this.multiClickListener = multiClickListener;
    }

    public void setSingleClickListener(ConversationOptionsFragment.ParticipantOptionsClickListener singleClickListener) {
        this.singleClickListener = singleClickListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        UserRowHolder holder = new UserRowHolder();
        View rowView = inflater.inflate(R.layout.view_user_adapter_row, null);
        holder.space = (Space) rowView.findViewById(R.id.user_adapter_row_space);
        holder.header = (TextView) rowView.findViewById(R.id.user_adapter_row_header);
        holder.hasMuted = (ImageView) rowView.findViewById(R.id.user_adapter_row_has_muted);
        holder.name = (TextView) rowView.findViewById(R.id.user_adapter_row_name);
        holder.title = (TextView) rowView.findViewById(R.id.user_adapter_row_title);
        holder.avatar = (ImageView) rowView.findViewById(R.id.user_adapter_row_avatar);
        holder.presence = (ImageView) rowView.findViewById(R.id.user_adapter_row_presence);
        holder.owner = (TextView) rowView.findViewById(R.id.user_adapter_owner);
        holder.leaveButton = (Button) rowView.findViewById(R.id.user_adapter_row_leave_button);
        holder.divider = rowView.findViewById(R.id.user_adapter_row_divider);
        // The holder is stored as the tag so bindView can reach the child views of a recycled row
        // without looking them up again.
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public void bindView(View rowView, Context context, Cursor cursor) {
        UserRowHolder holder = (UserRowHolder) rowView.getTag();
        // Every visibility is set again on each bind because recycled rows keep whatever state
        // their previous row left.
        holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        holder.header.setVisibility(View.GONE);
        String userId = CursorUtils.getString(cursor, "_uid");
        // When the _uid column is null the name view keeps whatever tag it already had.
        if (userId != null) {
            holder.name.setTag(userId);
        }
        int hasMuted = CursorUtils.getInt(cursor, "has_muted");
        String roomType = CursorUtils.getString(cursor, "room_type");
        boolean isPublicGroup = CursorUtils.getInt(cursor, "public") == 1;
        boolean isOwner = CursorUtils.getInt(cursor, "owner") == 1;

        UserEntity user = ParticipantUtils.toChimeUser(cursor);

        hideSpace(holder.space);
        setMuteVisible(holder.hasMuted, hasMuted);
        bindName(holder.name, user);
        bindTitle(holder.title, user);
        ParticipantUtils.loadAvatar(context, holder.avatar, user, false, 1, false, avatarSize, avatarSize);
        bindAvatar(holder.presence, user);
        bindOwner(holder.owner, roomType, isOwner);
        // The cursor's total row count is passed as the participant count that decides whether the
        // leave button shows and which listener it gets.
        bindLeaveButton(holder.leaveButton, user.externalId, roomType, cursor.getCount(), isPublicGroup);
    }

    private void hideSpace(Space space) {
        space.setVisibility(View.GONE);
    }

    private void setMuteVisible(ImageView hasMuted, int muteCount) {
        // Any count above zero shows the mute icon; zero or less hides it.
        if (muteCount > 0) {
            hasMuted.setVisibility(View.VISIBLE);
        } else {
            hasMuted.setVisibility(View.GONE);
        }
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
        CharSequence title = null;
        // Inactive users get the deactivated hint, active users who are neither verified nor
        // imported get the invited hint, and verified or imported users get their formatted title.
        // If that title is empty the text is set to null.
        if (user.active) {
            if (user.verified || user.imported) {
                if (!TextUtils.isEmpty(user.title)) {
                    title = NameFormatter.formatName(user.title);
                }
            } else {
                title = invitedHint;
            }
        } else {
            title = deactivatedHint;
        }

        titleView.setText(title);
        titleView.setTextColor(greyTextColor);
    }

    private void bindAvatar(ImageView avatarView, UserEntity user) {
        // The presence view starts hidden with no tag on every bind. Only active, verified users
        // get a presence tag keyed by their external id.
        avatarView.setVisibility(View.GONE);
        avatarView.setTag(null);
        if (user.active && user.verified) {
            PresenceListUpdater.PresenceInfo.setPresenceTag(avatarView, user.externalId);
        }
    }

    private void bindOwner(TextView ownerView, String roomType, boolean isOwner) {
        // The owner label shows only in GROUP rooms, and only on rows whose owner column is 1.
        if (ConversationType.GROUP.name().equals(roomType) && isOwner) {
            ownerView.setVisibility(View.VISIBLE);
        } else {
            ownerView.setVisibility(View.GONE);
        }
    }

    private void bindLeaveButton(Button leaveView, String userId, String roomType, int count, boolean isPublic) {
        boolean showLeave = false;

        if (ConversationType.GROUP.name().equals(roomType) && count >= 1) {
            showLeave = true;
        }

        // For example, the signed-in user's row in a GROUP room with 3 rows shows the button with
        // multiClickListener. In a public room of another type with 1 row it shows with
        // singleClickListener, and any other user's row hides it.
        if (userId != null && userId.equals(currentUserId) && (isPublic || showLeave)) {
            leaveView.setVisibility(View.VISIBLE);
            if (count > 1) {
                leaveView.setOnClickListener(multiClickListener);
            } else {
                leaveView.setOnClickListener(singleClickListener);
            }
            // The public flag and user id are stored as tags on the button so the click listener
            // can read them from the clicked view.
            leaveView.setTag(R.id.tag_group_public, isPublic);
            leaveView.setClickable(!busy);
            leaveView.setEnabled(!busy);
            leaveView.setTag(R.id.tag_user_id, userId);

            if (busy) {
                leaveView.setTextColor(greyTextColor);
            } else {
                leaveView.setTextColor(orangeTextColor);
            }

        } else {
            leaveView.setVisibility(View.GONE);
            // The listener is removed as well, so a hidden button on a recycled row keeps no
            // handler from an earlier row.
            leaveView.setOnClickListener(null);
        }
    }
}
