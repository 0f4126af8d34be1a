package com.cytaza.chime.views.rows;

import android.view.View;

import com.cytaza.chime.R;
import com.cytaza.chime.model.InteractionInfoModel;

/**
 * Row for users removed from a room. The text names actorName and the removed users.
 */
public class KickRowHolder extends InteractionRowBase {

	public KickRowHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(InteractionInfoModel newMessage, int newPosition) {
		super.bind(newMessage, newPosition);

		interactionView.setText(getInteractionText(R.string.conversation_content_fragment_message_row_interaction_kick_text_format));
	}
}
