/*
 * Base for message rows that describe a room interaction rather than plain text. bind sets
 * actorName and makes interactionView visible. Subclasses then build their line through
 * getInteractionText or formatInteractionText. Those helpers read actorName, so bind must run
 * before them each time the row is reused.
 */
package com.cytaza.chime.views.rows;

import android.view.View;

import com.cytaza.chime.R;
import com.cytaza.chime.model.InteractionInfoModel;
import com.cytaza.chime.utils.ParticipantUtils;

import java.util.List;

public abstract class InteractionRowBase extends MessageRowHolder {

	/**
	 * Set again on every bind and read by the text helpers, so it holds the previous message's
	 * actor until bind runs.
	 */
	protected String actorName;

	public InteractionRowBase(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(InteractionInfoModel message, int position) {
		super.bind(message, position);

		if (message.isOwnMessage) {
			actorName = ParticipantUtils.getDisplayName(interactionView.getContext(), message.sender, false, false);
		} else {
			actorName = context.getString(R.string.conversation_content_fragment_message_row_interaction_author_name_you_text);
		}

		interactionView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads currentMessage, so it only gives the right text after the row has been bound.
	 */
	protected String getInteractionText(int textRes) {
		return formatInteractionText(textRes, currentMessage.mentionedUsers);
	}

	protected String formatInteractionText(int textRes, List<ParticipantUtils.RoomParticipantInfo> users) {
		// An empty list returns an empty string without formatting textRes at all.
		if (users.isEmpty()) {
			return "";
		} else {
			String invitees;
			int invitedCount = users.size();
			switch (invitedCount) {
				case 1:
					invitees = ParticipantUtils.getParticipantDisplayName(context, users.get(0), false, true);
					break;
				case 2:
					invitees = context.getString(
							R.string.conversation_content_fragment_message_row_interaction_two_invitees_text_format,
							ParticipantUtils.getParticipantDisplayName(context, users.get(0), false, true),
							ParticipantUtils.getParticipantDisplayName(context, users.get(1), false, true)
					);
					break;
				case 3:
					invitees = context.getString(
							R.string.conversation_content_fragment_message_row_interaction_three_invitees_text_format,
							ParticipantUtils.getParticipantDisplayName(context, users.get(0), false, true),
							ParticipantUtils.getParticipantDisplayName(context, users.get(1), false, true),
							ParticipantUtils.getParticipantDisplayName(context, users.get(2), false, true)
					);
					break;
				case 4:
					invitees = context.getString(
							R.string.conversation_content_fragment_message_row_interaction_four_invitees_text_format,
							ParticipantUtils.getParticipantDisplayName(context, users.get(0), false, true),
							ParticipantUtils.getParticipantDisplayName(context, users.get(1), false, true),
							ParticipantUtils.getParticipantDisplayName(context, users.get(2), false, true)
					);
					break;
				// Five or more users show the first three names plus a count of the rest; for
				// example, six users give three names and 3.
				default:
					invitees = context.getString(
							R.string.conversation_content_fragment_message_row_interaction_other_invitees_text_format,
							ParticipantUtils.getParticipantDisplayName(context, users.get(0), false, true),
							ParticipantUtils.getParticipantDisplayName(context, users.get(1), false, true),
							ParticipantUtils.getParticipantDisplayName(context, users.get(2), false, true),
							invitedCount - 3
					);
					break;
			}

			// textRes must take two arguments, the actor name from bind and the joined user names.
			return context.getString(textRes, actorName, invitees);
		}
	}
}
