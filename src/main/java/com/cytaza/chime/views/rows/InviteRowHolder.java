package com.cytaza.chime.views.rows;

import android.view.View;

import com.cytaza.chime.R;
import com.cytaza.chime.model.InteractionInfoModel;

/**
 * Row for a room invite. The text names actorName and the invited users.
 */
public class InviteRowHolder extends InteractionRowBase {

	public InviteRowHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(InteractionInfoModel newMessage, int newPosition) {
		super.bind(newMessage, newPosition);

		interactionView.setText(getInteractionText(R.string.conversation_content_fragment_message_row_interaction_invite_text_format));
	}
}
