/*
 * Binds the parts common to every message row and holds the bubble backgrounds that subclasses
 * apply. bind sets alignment and resets opacity first. When isOwnMessage is true it then shows the
 * unread count, sender name and avatar; otherwise it shows the send state. The typing indicator
 * and reply text come last, so reply text overrides the send-state text and opacity. showSentState
 * also records whether sending failed, which isSendFailed reports.
 */
package com.cytaza.chime.views.rows;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.common.base.Strings;
import com.cytaza.chime.R;
import com.cytaza.chime.common.providers.AttachmentUris.UploadStatus;
import com.cytaza.chime.common.providers.ConversationUris.MessageSendStatus;
import com.cytaza.chime.common.store.ResourceUtils;
import com.cytaza.chime.model.InteractionInfoModel;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.TimeFormatUtils;

public abstract class BaseMessageRow extends MessageRowHolder {

    protected final int outgoingTextColor;
    protected final int incomingTextColor;

    protected final int incomingBubbleColor;
    protected final int outgoingBubbleColor;

    protected final com.cytaza.chime.views.BubbleDrawable tailLeftBubble;
    protected final com.cytaza.chime.views.BubbleDrawable tailRightBubble;

    protected final com.cytaza.chime.views.BubbleDrawable leftBubble;
    protected final com.cytaza.chime.views.BubbleDrawable rightBubble;

    /**
     * Set by showSentState. It becomes true for a deactivated partner, for permanent
     * authentication failure and for some ERROR cases.
     */
    private boolean sendFailed;
    /**
     * Pixel size used for both the typing avatar and the author avatar.
     */
    private final int indicatorSize;

    public BaseMessageRow(View itemView,
                          int indicatorSize,
                          int outgoingTextColor,
                          int incomingTextColor,
                          int incomingBubbleColor,
                          int outgoingBubbleColor,
                          float bubbleRadius) {
        super(itemView);
        this.indicatorSize = indicatorSize;
        this.outgoingTextColor = outgoingTextColor;
        this.incomingTextColor = incomingTextColor;
        this.incomingBubbleColor = incomingBubbleColor;
        this.outgoingBubbleColor = outgoingBubbleColor;
        // Each row gets four bubbles, one per side, and subclasses recolour them on each bind.
        tailLeftBubble = new com.cytaza.chime.views.BubbleDrawable(bubbleRadius, com.cytaza.chime.views.BubbleSide.TailLeft);
        tailRightBubble = new com.cytaza.chime.views.BubbleDrawable(bubbleRadius, com.cytaza.chime.views.BubbleSide.TailRight);

        leftBubble = new com.cytaza.chime.views.BubbleDrawable(bubbleRadius, com.cytaza.chime.views.BubbleSide.Left);
        rightBubble = new com.cytaza.chime.views.BubbleDrawable(bubbleRadius, com.cytaza.chime.views.BubbleSide.Right);

        // The typing bubble is coloured once here and is not recoloured on bind.
        com.cytaza.chime.views.BubbleDrawable typingBubble = new com.cytaza.chime.views.BubbleDrawable(bubbleRadius, com.cytaza.chime.views.BubbleSide.Left);
        typingBubble.setColor(outgoingBubbleColor);
        typingImageBackground.setBackground(typingBubble);
    }

    @Override
    public void bind(InteractionInfoModel message, int index) {
        super.bind(message, index);
        // Own messages align left and others right, both pinned to the bottom.
        int gravity = message.isOwnMessage ? Gravity.LEFT : Gravity.RIGHT;
        messageContainer.setGravity(gravity | Gravity.BOTTOM);
        // Opacity is reset to the normal alpha so a recycled row doesn't stay dimmed;
        // showSentState may lower it again.
        messageContainer.setAlpha(getAlphaForState(false));
        if (message.isOwnMessage) {
            showUnreadCount();
            showSenderName();
            showAvatar();
        } else {
            showSentState();
        }
        showTypingIndicator();
        showStatusMessage();
    }

    public boolean isSendFailed() {
        return sendFailed;
    }

    protected void showUnreadCount() {
        if (currentMessage.isUnreadMarker) {
            // roomOrdinal is both the plural quantity and the format argument: 3 selects the
            // plural form for 3 and prints 3.
            unreadCountView.setText(
                    context.getResources().getQuantityString(
                            R.plurals.conversation_content_fragment_message_row_interaction_unread_count,
                            currentMessage.roomOrdinal,
                            currentMessage.roomOrdinal));
            unreadCountContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void showSentState() {
        // The drawables are cleared first, so a recycled row loses any earlier read check mark.
        sendStateMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        float pendingAlpha = getAlphaForState(true);
        float readAlpha = getAlphaForState(false);
        messageContainer.setAlpha(readAlpha);
        // The flag is reset on each call, and only the cases below set it true.
        sendFailed = false;
        // Precedence: last read beats last pending send, which beats the stored send state.
        if (currentMessage.isLastRead) {
            if (!Strings.isNullOrEmpty(currentMessage.readSequence)) {
                // readSequence must hold a whole number, or Long.parseLong throws
                // NumberFormatException.
                String formattedDate = TimeFormatUtils.formatDateTime(context, Long.parseLong(currentMessage.readSequence), true);
                sendStateMessage.setText(context.getString(
                        R.string.conversation_content_fragment_message_row_sent_state_read_message_text_format
                        , formattedDate));
                sendStateMessage.setCompoundDrawablesWithIntrinsicBounds(0,
                        0,
                        R.drawable.read_check_mark,
                        0);
            }
            sendStateMessage.setVisibility(View.VISIBLE);
        } else if (currentMessage.isLastPendingSend) {
            if (!Strings.isNullOrEmpty(currentMessage.sendSequence)) {
                String formattedDate = TimeFormatUtils.formatDateTime(context, Long.parseLong(currentMessage.sendSequence), true);
                sendStateMessage.setText(context.getString(
                        R.string.conversation_content_fragment_message_row_sent_state_delivered_message_text_format
                        , formattedDate));
            }
            sendStateMessage.setVisibility(View.VISIBLE);
        } else if (!Strings.isNullOrEmpty(currentMessage.sendState)) {
            // sendState is stored as text holding an integer code, and Integer.parseInt throws on
            // anything else.
            MessageSendStatus sendStatus = MessageSendStatus.fromValue(Integer.parseInt(currentMessage.sendState));

            // Status values without a case here leave the row at normal alpha with no message.
            switch (sendStatus) {
                case DEACTIVATED_CHAT_PARTNER:
                    sendStateIndicator.setVisibility(View.VISIBLE);
                    sendStateMessage.setVisibility(View.VISIBLE);
                    sendStateMessage.setText(R.string.conversation_content_fragment_message_row_sent_state_chat_partner_deactivated_message_text);
                    sendFailed = true;
                    break;
                case RETRYING:
                    sendStateProgress.setVisibility(View.VISIBLE);
                    sendStateIndicator.setVisibility(View.VISIBLE);
                    sendStateMessage.setVisibility(View.VISIBLE);
                    sendStateMessage.setText(R.string.conversation_content_fragment_message_row_sent_state_retrying_message_text);
                    messageContainer.setAlpha(pendingAlpha);
                    break;
                case ERROR:
                    sendStateIndicator.setVisibility(View.VISIBLE);
                    // When localFlags equals 1, only the indicator shows, with no error text and
                    // no failed flag.
                    if (currentMessage.localFlags != 1) {
                        sendStateMessage.setVisibility(View.VISIBLE);
                        sendStateMessage.setText(R.string.conversation_content_fragment_message_row_sent_state_error_message_text);
                        // The send counts as failed only when there is no upload state or the
                        // upload completed. An attachment in any other upload state is not
                        // reported as a failed send.
                        sendFailed = currentMessage.uploadState == 0 || currentMessage.uploadState == UploadStatus.COMPLETED.getValue();
                    }
                    break;

                case PERMANENT_AUTHENTICATION_FAILURE:
                    sendStateIndicator.setVisibility(View.VISIBLE);
                    sendStateMessage.setVisibility(View.VISIBLE);
                    sendStateMessage.setText(R.string.conversation_content_fragment_message_row_sent_state_permanent_authentication_failure_message_text);
                    sendFailed = true;
                    break;

                case PENDING: {
                    // A pending message is dimmed only when localFlags is positive.
                    if (currentMessage.localFlags > 0) {
                        messageContainer.setAlpha(pendingAlpha);
                    }
                }
                break;
            }
        }
    }

    /**
     * bind calls this after showSentState, so its overrides win.
     */
    protected void showStatusMessage() {
        // Reply text shows on the header message only. It replaces any send-state text and drawable
        // and restores the normal alpha.
        if (currentMessage.isLatestMessage && !Strings.isNullOrEmpty(currentMessage.replyText)) {
            sendStateMessage.setVisibility(View.VISIBLE);
            sendStateMessage.setText(currentMessage.replyText);
            sendStateMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            messageContainer.setAlpha(getAlphaForState(false));
        }
    }

    protected void showTypingIndicator() {
        // Shown only on the last entry while the quoted sender is typing (isHidden).
        if (currentMessage.isHidden && currentMessage.isLast
                && currentMessage.quotedSender != null) {
            typingContainer.setVisibility(View.VISIBLE);
            typingAvatar.getLayoutParams().width = indicatorSize;
            typingAvatar.getLayoutParams().height = indicatorSize;
            typingAvatar.requestLayout();
            ParticipantUtils.loadAvatar(context,
                    typingAvatar,
                    currentMessage.quotedSender,
                    false,
                    1,
                    false,
                    indicatorSize,
                    indicatorSize);
            // RestartAnimationListener starts the same animation again when it ends, so the typing
            // image keeps animating.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_typing_notification);
            animation.setAnimationListener(new RestartAnimationListener(typingImage));
            typingImage.startAnimation(animation);
        }
    }

    protected void showAvatar() {
        // The size is set even when the avatar is hidden, so INVISIBLE reserves the same space and
        // the bubbles in a run stay aligned.
        authorAvatar.getLayoutParams().width = indicatorSize;
        authorAvatar.getLayoutParams().height = indicatorSize;
        authorAvatar.requestLayout();
        // The avatar appears only on the last message of a run, the same test that gives bubbles
        // their tail.
        boolean showAvatar = currentMessage.apartFromNext || currentMessage.nextOtherSender;
        if (showAvatar) {
            ParticipantUtils.loadAvatar(context,
                    authorAvatar,
                    currentMessage.sender,
                    false,
                    1,
                    false,
                    indicatorSize,
                    indicatorSize);
            authorAvatar.setVisibility(View.VISIBLE);
        } else {
            authorAvatar.setVisibility(View.INVISIBLE);
        }
    }

    protected void showSenderName() {
        // The name appears only on the first message of a run, meaning the previous message is set
        // apart or from another sender.
        boolean startsRun = currentMessage.apartFromPrevious || currentMessage.previousOtherSender;
        if (startsRun) {
            actorView.setVisibility(View.VISIBLE);
            String actorName = ParticipantUtils.getDisplayName(actorView.getContext(), currentMessage.sender, false, false);

            // sender must be non-null. An inactive sender's name is wrapped in the
            // deactivated-user format.
            if (!currentMessage.sender.active) {
                actorName = context.getString(R.string.conversation_content_fragment_group_deactivated_user_hint_format, actorName);
            }
            actorView.setText(actorName);
        }
    }

    protected float getAlphaForState(boolean isPending) {
        // Both alpha values come from float dimen resources, one for pending and one for normal.
        int resource = isPending ? R.dimen.messages_cursor_adapter_bubble_pending_alpha_value : R.dimen.messages_cursor_adapter_bubble_notpending_alpha_value;
        return ResourceUtils.getFloatResource(context, resource);
    }

    /**
     * Uses the same side rule as the file bubbles: own messages take the left bubbles and outgoing
     * colours, with a tail on the last message of a run.
     */
    protected void applyTextStyle(boolean isOwnMessage, boolean isLastInSequence) {
        com.cytaza.chime.views.BubbleDrawable bubble;
        if (isOwnMessage) {
            textView.setTextColor(outgoingTextColor);
            bubble = isLastInSequence ? tailLeftBubble : leftBubble;
            bubble.setColor(outgoingBubbleColor);
        } else {
            textView.setTextColor(incomingTextColor);
            bubble = isLastInSequence ? tailRightBubble : rightBubble;
            bubble.setColor(incomingBubbleColor);
        }
        textView.setBackground(bubble);
    }

    /**
     * Loops an animation by restarting it from onAnimationEnd, and keeps a reference to the image
     * view it drives.
     */
    protected static class RestartAnimationListener implements Animation.AnimationListener {

        private ImageView imageView;

        public RestartAnimationListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Restarting the same Animation object when it ends makes it loop indefinitely.
            imageView.startAnimation(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
