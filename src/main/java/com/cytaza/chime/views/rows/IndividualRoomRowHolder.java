package com.cytaza.chime.views.rows;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.ParticipantUtils.RoomParticipantInfo;
import com.cytaza.chime.utils.PresenceListUpdater;

/**
 * Row for a one-to-one room. Adds the other user's name, avatar and presence to what
 * RoomRowViewHolder shows.
 */
public class IndividualRoomRowHolder extends RoomRowViewHolder {

	private final TextView  titleView;
	private final ImageView avatarView;
	private final ImageView presenceView;
	private final float     avatarSize;

	private RoomParticipantInfo partner;

	public IndividualRoomRowHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.room_adapter_row_title);
		avatarView = (ImageView) itemView.findViewById(R.id.room_adapter_row_group_avatar_single);
		presenceView = (ImageView) itemView.findViewById(R.id.room_adapter_row_presence);
		avatarSize = itemView.getResources().getDimension(R.dimen.company_fragment_user_row_avatar_size);
	}

	@Override
	public void bind(RoomModel newRoom) {
		super.bind(newRoom);
		partner = findPartner(newRoom);
		titleView.setText(ParticipantUtils.buildRoomTitle(titleView.getContext(), newRoom.participants, newRoom.roomType, currentUserName));
		if (partner != null) {
			ParticipantUtils.loadAvatar(avatarView.getContext(), avatarView, partner, false, 1, false, avatarSize, avatarSize);
		} else {
			avatarView.setImageResource(R.drawable.default_avatar_bg);
		}
		updatePresence();
	}

	/**
	 * The icon stays hidden until a presence update for the tagged user arrives. Only active,
	 * verified users are tagged.
	 */
	protected void updatePresence() {
		presenceView.setVisibility(View.GONE);
		presenceView.setTag(null);
		if (partner != null && partner.active && partner.verified) {
			PresenceListUpdater.PresenceInfo.setPresenceTag(presenceView, partner.userId);
		}
	}

	/**
	 * The presence tag of the other user, or null when that user is not tagged.
	 */
	@Override
	public PresenceListUpdater.PresenceInfo getMenuItems() {
		return (PresenceListUpdater.PresenceInfo) presenceView.getTag();
	}

	private RoomParticipantInfo findPartner(RoomModel newRoom) {
		for (RoomParticipantInfo participant : newRoom.participants) {
			if (participant.userId != null && !participant.userId.equals(currentUserName)) {
				return participant;
			}
		}
		return null;
	}
}
