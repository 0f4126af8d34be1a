package com.cytaza.chime.views.rows;

import android.view.View;

import com.cytaza.chime.R;
import com.cytaza.chime.model.InteractionInfoModel;

/**
 * Row for a role change in a room. The text names actorName and the users whose role changed.
 */
public class RoleChangeRowHolder extends InteractionRowBase {

	public RoleChangeRowHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(InteractionInfoModel newMessage, int newPosition) {
		super.bind(newMessage, newPosition);

		interactionView.setText(getInteractionText(R.string.conversation_content_fragment_message_row_interaction_role_text_format));
	}
}
