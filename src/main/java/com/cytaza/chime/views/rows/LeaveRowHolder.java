package com.cytaza.chime.views.rows;

import android.view.View;

import com.cytaza.chime.R;
import com.cytaza.chime.model.InteractionInfoModel;

/**
 * Row for a user leaving a room. The text names only actorName.
 */
public class LeaveRowHolder extends InteractionRowBase {

	public LeaveRowHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(InteractionInfoModel newMessage, int newPosition) {
		super.bind(newMessage, newPosition);

		interactionView.setText(context.getString(R.string.conversation_content_fragment_message_row_interaction_leave_text_format, actorName));
	}
}
