/*
 * Backs one row of the message list. The constructor resolves each child view by id into a final
 * field, and bind(message, index) replaces currentMessage and collapses the optional sections.
 * Subclasses therefore call it before making their own parts visible. The index argument is
 * accepted but not used at this level. Only fileProgress is public, so code outside the row holder
 * can reach it directly; the other views stay visible to subclasses only.
 */
package com.cytaza.chime.views.rows;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.model.InteractionInfoModel;
import com.cytaza.chime.views.ArcProgressView;
import com.cytaza.chime.views.ChatBubbleImageView;
import com.cytaza.chime.views.ItemViewHolder;

/**
 * Base for every row of the message list. The child views of the shared item layout are looked up
 * once here. bind keeps the message and hides every optional part, so a recycled row shows only
 * what the subclass turns on again.
 */
public abstract class MessageRowHolder extends ItemViewHolder<InteractionInfoModel> {

    /**
     * Taken from the item view once, so subclasses can load strings and resources without looking
     * up the view's context on every bind.
     */
    protected final Context context;

    /**
     * The message of the last bind; null before the first one.
     */
    public InteractionInfoModel currentMessage;

    /**
     * Each cast assumes the shared layout declares that id with a matching view type. A different
     * type throws ClassCastException when the holder is built. An id missing from the layout
     * leaves the field null, and the setVisibility calls in bind would then fail on it.
     */
    protected final TextView interactionView;
    protected final View unreadCountContainer;
    protected final TextView unreadCountView;
    protected final LinearLayout messageContainer;
    protected final ImageView authorAvatar;
    protected final TextView actorView;
    protected final TextView textView;
    protected final View fileContainer;
    protected final ImageView fileIcon;
    /**
     * Public, unlike its neighbours, so progress updates can be pushed to this row from outside
     * the holder while a file transfer runs.
     */
    public final ArcProgressView fileProgress;
    protected final TextView fileNameView;
    protected final TextView fileSizeView;
    protected final ImageButton fileCancelButton;
    protected final View imageContainer;
    protected final ChatBubbleImageView imageView;
    protected final View imageProgress;
    protected final View sendStateIndicator;
    protected final View sendStateProgress;
    protected final TextView sendStateMessage;
    protected final View typingContainer;
    protected final ImageView typingAvatar;
    protected final View typingImageBackground;
    protected final ImageView typingImage;

    /**
     * Every lookup happens here, once per inflated row, so binding a recycled row never searches
     * the view tree again.
     */
    public MessageRowHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        interactionView = (TextView) itemView.findViewById(R.id.message_row_interaction_view);
        unreadCountContainer = itemView.findViewById(R.id.message_row_unread_count_container);
        unreadCountView = (TextView) itemView.findViewById(R.id.message_row_unread_count_view);
        messageContainer = (LinearLayout) itemView.findViewById(R.id.message_row_message_container);
        authorAvatar = (ImageView) itemView.findViewById(R.id.message_row_author_avatar);
        actorView = (TextView) itemView.findViewById(R.id.message_row_actor_view);
        textView = (TextView) itemView.findViewById(R.id.message_row_text_view);
        fileContainer = itemView.findViewById(R.id.message_row_file_container);
        fileIcon = (ImageView) itemView.findViewById(R.id.message_row_file_icon);
        fileProgress = (ArcProgressView) itemView.findViewById(R.id.message_row_file_progress);
        fileNameView = (TextView) itemView.findViewById(R.id.message_row_file_name_view);
        fileSizeView = (TextView) itemView.findViewById(R.id.message_row_file_size_view);
        fileCancelButton = (ImageButton) itemView.findViewById(R.id.message_row_file_cancel_button);
        imageContainer = itemView.findViewById(R.id.message_row_image_container);
        imageView = (ChatBubbleImageView) itemView.findViewById(R.id.message_row_image_view);
        imageProgress = itemView.findViewById(R.id.message_row_image_progress);
        sendStateIndicator = itemView.findViewById(R.id.message_row_send_state_indicator);
        sendStateProgress = itemView.findViewById(R.id.message_row_send_state_progress);
        sendStateMessage = (TextView) itemView.findViewById(R.id.message_row_send_state_message);
        typingContainer = itemView.findViewById(R.id.message_row_typing_container);
        typingAvatar = (ImageView) itemView.findViewById(R.id.message_row_typing_avatar);
        typingImageBackground = itemView.findViewById(R.id.message_row_typing_image_background);
        typingImage = (ImageView) itemView.findViewById(R.id.message_row_typing_image);
    }

    /**
     * Subclasses call this first; it resets the parts they show only on some binds.
     */
    @Override
    public void bind(InteractionInfoModel message, int index) {
        // Overwritten on every bind, so after recycling it always names the message this row now
        // shows, never the one it showed before.
        currentMessage = message;

        // Only these sections are collapsed; messageContainer and the views not listed keep
        // whatever state the previous bind gave them.
        interactionView.setVisibility(View.GONE);
        unreadCountContainer.setVisibility(View.GONE);
        authorAvatar.setVisibility(View.GONE);
        actorView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        fileContainer.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        sendStateIndicator.setVisibility(View.GONE);
        sendStateProgress.setVisibility(View.GONE);
        sendStateMessage.setVisibility(View.GONE);
        // Stops any animation an earlier bind started on the typing image. Without this, a
        // recycled row that shows the typing indicator again would carry on the old animation
        // instead of starting fresh.
        typingImage.clearAnimation();
        typingContainer.setVisibility(View.GONE);
    }
}
