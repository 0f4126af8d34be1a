/*
 * Binds a text message row whose content can become tappable links. bind resets the text and
 * typeface, applies the per-sender style through applyTextStyle, and then runs Linkify with a mask
 * built from the two constructor flags. The link color depends on the sender: outgoing rows get
 * linkColor and incoming rows reuse the incoming text color.
 */
package com.cytaza.chime.views.rows;

import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.View;

import com.cytaza.chime.model.InteractionInfoModel;
import com.cytaza.chime.utils.NameFormatter;

public class LinkifiedTextRow extends BaseMessageRow {

	private final int linkColor;
	private final boolean linkifyEmail;
	private final boolean linkifyWeb;

	public LinkifiedTextRow(View itemView,
	                        boolean newLinkifyWeb,
	                        boolean newLinkifyEmail,
	                        int newOutgoingTextColor,
	                        int newLinkColor,
	                        int newIncomingTextColor,
	                        int newIncomingBubbleColor,
	                        int newIncomingOutgoingGap,
	                        int newFirstLastDelta,
	                        float newDefaultTextSize) {
		super(itemView,
				newIncomingBubbleColor,
				newOutgoingTextColor,
				newIncomingTextColor,
				newIncomingOutgoingGap,
				newFirstLastDelta,
				newDefaultTextSize);

		linkifyWeb = newLinkifyWeb;
		linkifyEmail = newLinkifyEmail;
		linkColor = newLinkColor;
	}

	@Override
	public void bind(InteractionInfoModel newMessage, int newPosition) {
		super.bind(newMessage, newPosition);

		// Since this type of row is reused, clear previous settings before applying new
		textView.setText(NameFormatter.format(newMessage.textContent));
		textView.setTypeface(null, Typeface.NORMAL);

		// Apply the text style for the sender and position
		boolean isEnding = (newMessage.apartFromNext || newMessage.nextOtherSender);
		applyTextStyle(newMessage.isOwnMessage, isEnding);

		// Linkify Text if necessary
		int mask = (linkifyEmail ? Linkify.EMAIL_ADDRESSES : 0) | (linkifyWeb ? Linkify.WEB_URLS : 0);
		if (mask > 0) {
			Linkify.addLinks(textView, mask);
		}

		textView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTextStyle(boolean ownMessage, boolean endingMessage) {
		super.applyTextStyle(ownMessage, endingMessage);

		textView.setLinkTextColor(ownMessage ? linkColor : incomingTextColor);
	}
}
