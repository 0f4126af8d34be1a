package com.cytaza.chime.views.rows;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.utils.AttachmentHelper;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.PresenceListUpdater;
import com.cytaza.chime.utils.TimeFormatUtils;

/**
 * Caches the row's child views and the resources it needs, so bind only sets values. The resources
 * are loaded once per holder, not once per bind.
 */
public class RoomRowViewHolder {

	private final TextView lastMessageView;
	private final TextView timestampView;
	private final TextView unreadCountView;
	private final ImageView mutedIcon;
	private final View     joinOrLeavePendingView;

	protected final String currentUserName;

	private final Drawable singleDigitBackground;
	private final Drawable doubleDigitBackground;
	private final String   maxUnreadCountText;
	private final String   imageMessageText;
	private final String   fileMessageText;
	private final String   currentUserHint;

	public RoomModel room;

	public RoomRowViewHolder(View itemView) {
		mutedIcon = (ImageView) itemView.findViewById(R.id.room_adapter_row_muted);
		timestampView = (TextView) itemView.findViewById(R.id.room_adapter_row_timestamp);
		lastMessageView = (TextView) itemView.findViewById(R.id.room_adapter_row_last_message);
		unreadCountView = (TextView) itemView.findViewById(R.id.room_adapter_row_unread_count);
		joinOrLeavePendingView = itemView.findViewById(R.id.room_adapter_row_join_or_leave_pending);


		Context context = itemView.getContext();

		// Read once at construction; a holder keeps this user id for its whole life.
		currentUserName = AccountUtils.getUserId(context);

		singleDigitBackground = ContextCompat.getDrawable(context, R.drawable.room_adapter_row_unread_count_single_digit_bg);
		doubleDigitBackground = ContextCompat.getDrawable(context, R.drawable.room_adapter_row_unread_count_double_digit_bg);

		maxUnreadCountText = context.getString(R.string.conversations_fragment_unread_count_max_value_text);

		imageMessageText = context.getString(R.string.conversations_fragment_last_message_image_text);
		fileMessageText = context.getString(R.string.conversations_fragment_last_message_file_text);

		currentUserHint = context.getString(R.string.conversations_fragment_room_row_last_message_current_user_hint);
	}

	/**
	 * Each update method sets both the shown and the hidden state, so a recycled row keeps nothing
	 * from the room it showed before.
	 */
	public void bind(RoomModel newRoom) {
		room = newRoom;
		updateMuted(newRoom);
		updateTimestamp(newRoom);
		updateLastMessage(newRoom);
		updateUnreadCount(newRoom);
		updateJoinOrLeavePending(newRoom);
	}

	protected void updateMuted(RoomModel newRoom) {
		// Any positive mutedState counts as muted; zero or below hides the icon.
		if (newRoom.mutedState > 0) {
			mutedIcon.setImageResource(R.drawable.ic_notifications_off_black_24dp);
			mutedIcon.setVisibility(View.VISIBLE);
		} else {
			// The drawable is cleared as well as hidden, so a reused row holds no old image.
			mutedIcon.setImageDrawable(null);
			mutedIcon.setVisibility(View.GONE);
		}
	}

	protected void updateTimestamp(RoomModel newRoom) {
		// A lastActivityTime of zero or less means no known activity and shows an empty timestamp.
		if (newRoom.lastActivityTime > 0) {
			String timestamp = TimeFormatUtils.formatDateTime(timestampView.getContext(), newRoom.lastActivityTime, false);
			timestampView.setText(timestamp);
		} else {
			timestampView.setText("");
		}
	}

	protected void updateLastMessage(RoomModel newRoom) {
		// An attachment type takes priority over any message text; the row then shows only the
		// generic image or file label.
		if (!TextUtils.isEmpty(newRoom.attachmentType)) {
			lastMessageView.setText(AttachmentHelper.isImageMimeType(newRoom.attachmentType) ? imageMessageText : fileMessageText);
		} else if (!TextUtils.isEmpty(newRoom.lastMessageText)) {
			if (newRoom.lastMessage != null && currentUserName.equals(newRoom.lastMessage.userId)) {
				newRoom.lastMessageText = currentUserHint + " " + newRoom.lastMessageText;
			}
			lastMessageView.setText(NameFormatter.format(newRoom.lastMessageText));
		} else {
			lastMessageView.setText("");
		}
	}

	protected void updateUnreadCount(RoomModel newRoom) {
		// Local rooms never show a badge, whatever their unread count.
		if (newRoom.unreadCount > 0 && !newRoom.isLocalRoom) {
			// Counts of 100 and up show the fixed max text instead of the number. For example, 7
			// shows "7", 42 shows "42" and 150 shows the max text.
			if (newRoom.unreadCount < 100) {
				unreadCountView.setText(String.valueOf(newRoom.unreadCount));
			} else {
				unreadCountView.setText(maxUnreadCountText);
			}

			unreadCountView.setVisibility(View.VISIBLE);

			// Only counts below 10 get the single-digit background. Both 42 and 150 use the
			// double-digit one.
			Drawable drawable = newRoom.unreadCount < 10 ? singleDigitBackground : doubleDigitBackground;
			unreadCountView.setBackground(drawable);
		} else {
			unreadCountView.setText("");
			unreadCountView.setVisibility(View.GONE);

			unreadCountView.setBackground(null);
		}
	}

	protected void updateJoinOrLeavePending(RoomModel newRoom) {
		// The same isLocalRoom flag that shows this indicator also hides the unread badge.
		if (newRoom.isLocalRoom) {
			joinOrLeavePendingView.setVisibility(View.VISIBLE);
		} else {
			joinOrLeavePendingView.setVisibility(View.GONE);
		}
	}

	public PresenceListUpdater.PresenceInfo getMenuItems() {
		return null;
	}
}
