package com.cytaza.chime.views.rows;

import android.view.View;

import com.google.common.base.Strings;
import com.cytaza.chime.R;
import com.cytaza.chime.model.InteractionInfoModel;
import com.cytaza.chime.utils.NameFormatter;

/**
 * Row for a room subject change. The text names actorName and, when one is given, the new subject.
 */
public class SubjectChangeRow extends InteractionRowBase {

	public SubjectChangeRow(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(InteractionInfoModel newMessage, int newPosition) {
		super.bind(newMessage, newPosition);

		// When the subject is null or empty, the format without a subject is used, and it takes only
		// the actor name.
		if (Strings.isNullOrEmpty(newMessage.roomSubject)) {
			interactionView.setText(context.getString(
					R.string.conversation_content_fragment_message_row_interaction_empty_subject_change_text_format,
					actorName));
		} else {
			interactionView.setText(context.getString(
					R.string.conversation_content_fragment_message_row_interaction_subject_change_text_format,
					actorName, NameFormatter.format(newMessage.roomSubject)));
		}
	}
}
