package com.cytaza.chime.views.rows;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.ParticipantUtils.RoomParticipantInfo;

import java.util.List;

/**
 * Row for a group room. Adds the title and one avatar to what RoomRowViewHolder shows.
 */
public class GroupRoomRowHolder extends RoomRowViewHolder {

	private final TextView  titleView;
	private final ImageView avatarView;
	private final float     avatarSize;

	public GroupRoomRowHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.room_adapter_row_title);
		avatarView = (ImageView) itemView.findViewById(R.id.room_adapter_row_group_avatar_single);
		avatarSize = itemView.getResources().getDimension(R.dimen.company_fragment_user_row_avatar_size);
	}

	@Override
	public void bind(RoomModel newRoom) {
		super.bind(newRoom);
		updateTitle(newRoom);
		updateAvatar(newRoom);
	}

	/**
	 * A group without a subject is titled with its members' first names.
	 */
	protected void updateTitle(RoomModel newRoom) {
		if (!TextUtils.isEmpty(newRoom.roomSubject)) {
			titleView.setText(NameFormatter.format(newRoom.roomSubject));
		} else {
			titleView.setText(ParticipantUtils.buildRoomTitle(titleView.getContext(), newRoom.participants, newRoom.roomType, currentUserName));
		}
	}

	/**
	 * The sender of the last message stands for the group, or the first member when there is none.
	 */
	protected void updateAvatar(RoomModel newRoom) {
		List<RoomParticipantInfo> shown = newRoom.sortedMessages(1);
		if (shown.isEmpty()) {
			avatarView.setImageResource(R.drawable.default_avatar_bg);
		} else {
			Context context = avatarView.getContext();
			ParticipantUtils.loadAvatar(context, avatarView, shown.get(0), false, 1, false, avatarSize, avatarSize);
		}
	}
}
