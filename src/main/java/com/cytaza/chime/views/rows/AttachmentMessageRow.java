/*
 * Binds a message row whose content is an attachment. bind lets BaseMessageRow set up the shared
 * parts, then shows an image, a file card or an italic invalid-attachment text, depending on the
 * attachment kind. A file card gets a bubble background and a status line, driven by the upload
 * state when it is positive and by the download state otherwise. Images load from the URL when one
 * exists and from the local URI otherwise. A view tag holding the local message id lets a row that
 * already shows the local copy keep it while the remote copy loads.
 */
package com.cytaza.chime.views.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.View;

import com.cytaza.chime.R;
import com.cytaza.chime.common.providers.AttachmentUris.DownloadStatus;
import com.cytaza.chime.common.providers.AttachmentUris.UploadStatus;
import com.cytaza.chime.model.InteractionInfoModel;
import com.cytaza.chime.utils.AttachmentHelper;
import com.cytaza.chime.utils.DrawableTintUtils;
import com.cytaza.chime.utils.GlideImageUtils;
import com.cytaza.chime.views.BubbleSide;

public class AttachmentMessageRow extends BaseMessageRow {

    /**
     * Side length in pixels, used for both image dimensions and for the requested load size.
     */
    private final int avatarSize;
    private final int lineColorIncoming;
    private final int lineColorOutgoing;
    /**
     * Drawable alpha (0 to 255) applied to the file bubble for incoming or outgoing messages.
     */
    private final int alphaIncoming;
    private final int alphaOutgoing;

    protected final com.cytaza.chime.views.BubbleDrawable tailLeftBubble2;
    protected final com.cytaza.chime.views.BubbleDrawable tailRightBubble2;
    protected final com.cytaza.chime.views.BubbleDrawable leftBubble2;
    protected final com.cytaza.chime.views.BubbleDrawable rightBubble2;

    public AttachmentMessageRow(View itemView,
                                int avatarSize,
                                int indicatorSize,
                                int outgoingTextColor,
                                int incomingTextColor,
                                int lineColorIncoming,
                                int lineColorOutgoing,
                                int incomingBubbleColor,
                                int outgoingBubbleColor,
                                int alphaIncoming,
                                int alphaOutgoing,
                                float bubbleRadius) {
        super(itemView, indicatorSize, outgoingTextColor, incomingTextColor, incomingBubbleColor, outgoingBubbleColor, bubbleRadius);
        this.avatarSize = avatarSize;
        this.lineColorIncoming = lineColorIncoming;
        this.lineColorOutgoing = lineColorOutgoing;
        this.alphaIncoming = alphaIncoming;
        this.alphaOutgoing = alphaOutgoing;

        tailLeftBubble2 = new com.cytaza.chime.views.BubbleDrawable(bubbleRadius, com.cytaza.chime.views.BubbleSide.TailLeft);
        tailRightBubble2 = new com.cytaza.chime.views.BubbleDrawable(bubbleRadius, com.cytaza.chime.views.BubbleSide.TailRight);

        leftBubble2 = new com.cytaza.chime.views.BubbleDrawable(bubbleRadius, com.cytaza.chime.views.BubbleSide.Left);
        rightBubble2 = new com.cytaza.chime.views.BubbleDrawable(bubbleRadius, com.cytaza.chime.views.BubbleSide.Right);
    }

    @Override
    public void bind(InteractionInfoModel message, int index) {
        // super.bind runs first so that currentMessage and the shared row state are set before the
        // attachment views use them.
        super.bind(message, index);
        // There is no default branch, so any other kind shows only what the base row shows.
        switch (message.attachmentKind) {
            case Image:
                showImage();
                break;
            case File:
                showFileAttachment();
                break;
            case Invalid:
                showInvalidAttachment();
                break;
        }
    }

    protected void showInvalidAttachment() {
        textView.setText(R.string.conversation_content_fragment_message_row_interaction_invalid_attachment_text);
        // A null typeface with ITALIC picks the default font family in italic.
        textView.setTypeface(null, Typeface.ITALIC);
        textView.setVisibility(View.VISIBLE);
        // The tail goes on the last message of a run, meaning the next message is set apart or
        // comes from another sender.
        boolean isLastInSequence = currentMessage.apartFromNext || currentMessage.nextOtherSender;
        applyTextStyle(currentMessage.isOwnMessage, isLastInSequence);
    }

    protected void showFileAttachment() {
        fileContainer.setVisibility(View.VISIBLE);
        // The icon is hidden here and made visible only by the finished, failed, canceled, paused
        // or unlisted states in the status methods. INVISIBLE keeps its space, so the card doesn't
        // shift.
        fileIcon.setVisibility(View.INVISIBLE);
        fileNameView.setText(currentMessage.fileName);
        fileIcon.setImageResource(getFileIconRes());

        boolean isLastInSequence = currentMessage.apartFromNext || currentMessage.nextOtherSender;
        applyBubbleStyle(currentMessage.isOwnMessage, isLastInSequence);

        // A positive uploadState means the row shows upload progress; zero or less falls back to
        // the download state.
        if (currentMessage.uploadState > 0) {
            showUploadStatus();
        } else {
            showDownloadStatus();
        }
    }

    /**
     * The bubble drawables are this row's own instances and are also used by applyTextStyle. Their
     * colour and alpha are therefore set again on each bind, which covers recycled rows.
     */
    protected void applyBubbleStyle(boolean isOwnMessage, boolean isLastInSequence) {
        com.cytaza.chime.views.BubbleDrawable bubble;
        if (isOwnMessage) {
            fileProgress.setLineColor(lineColorOutgoing);
            fileCancelButton.setColorFilter(lineColorOutgoing);
            // Own messages use the left-side bubbles and outgoing colours, matching bubbleType for
            // images.
            bubble = isLastInSequence ? tailLeftBubble : leftBubble;
            bubble.setColor(outgoingBubbleColor);
            bubble.setAlpha(alphaOutgoing);
        } else {
            fileProgress.setLineColor(lineColorIncoming);
            fileCancelButton.setColorFilter(lineColorIncoming);
            bubble = isLastInSequence ? tailRightBubble : rightBubble;
            bubble.setColor(incomingBubbleColor);
            bubble.setAlpha(alphaIncoming);
        }
        // setBackground also applies the bubble's getPadding insets to the container.
        fileContainer.setBackground(bubble);
    }

    private int getFileIconRes() {
        return AttachmentHelper.getAttachmentType(currentMessage.attachmentType).getIconResourceId();
    }

    protected void showUploadStatus() {
        UploadStatus uploadStatus = UploadStatus.fromValue(currentMessage.uploadState);

        // Only PENDING and RUNNING change this value, so the progress and cancel controls show
        // only while a transfer is in flight.
        int visibility = View.INVISIBLE;
        Context context = itemView.getContext();
        switch (uploadStatus) {
            case PENDING:
                setFileSizeText(context, R.string.file_upload_pending_with_size, R.string.file_upload_pending_no_size);
                visibility = View.VISIBLE;
                break;
            case RUNNING:

                if (currentMessage.fileSize > 0) {
                    String fileSize = Formatter.formatFileSize(context, currentMessage.fileSize);
                    fileSizeView.setText(context.getString(R.string.file_upload_running_with_size, fileSize));
                    // 100L forces long arithmetic so the product can't overflow int, and the
                    // result is floored. For example, 3,000,000 of 12,000,000 bytes gives 25, and
                    // 1,999 of 2,000 gives 99.
                    int progress = (int) (100L * currentMessage.transferredBytes / currentMessage.fileSize);
                    fileProgress.setProgress(progress);
                } else {
                    fileSizeView.setText(context.getString(R.string.file_upload_running_no_size));
                }
                visibility = View.VISIBLE;

                break;
            // Canceled, completed and failed uploads show the file icon and leave progress and
            // cancel hidden.
            case CANCELED:
                fileIcon.setVisibility(View.VISIBLE);
                setFileSizeText(context, R.string.file_upload_canceled_with_size, R.string.file_upload_canceled_no_size);
                break;
            case COMPLETED:
                fileIcon.setVisibility(View.VISIBLE);
                setFileSizeText(context, R.string.file_with_size, R.string.file_upload_completed_no_size);
                break;
            case FAILED:
                fileIcon.setVisibility(View.VISIBLE);
                fileSizeView.setText(R.string.file_upload_error);
                break;
        }
        fileProgress.setVisibility(visibility);
        fileCancelButton.setVisibility(visibility);
    }

    /**
     * Uses the with-size string, filled with a human-readable size from Formatter.formatFileSize,
     * when fileSize is positive. For zero or less it uses the no-size string.
     */
    protected void setFileSizeText(Context context, int fullTextResource, int noSizeTextResource) {
        if (currentMessage.fileSize > 0) {
            String fileSize = Formatter.formatFileSize(context, currentMessage.fileSize);
            fileSizeView.setText(context.getString(fullTextResource, fileSize));
        } else {
            fileSizeView.setText(context.getString(noSizeTextResource));
        }
    }

    protected void showDownloadStatus() {
        // Unlike uploads, the download switch has PAUSED instead of CANCELED, plus a default
        // branch.
        DownloadStatus downloadStatus = DownloadStatus.fromValue(currentMessage.downloadState);

        int visibility = View.INVISIBLE;
        Context context = itemView.getContext();
        switch (downloadStatus) {
            case PENDING:
                setFileSizeText(context, R.string.file_download_pending_with_size, R.string.file_download_pending_no_size);
                visibility = View.VISIBLE;
                break;
            case RUNNING:

                if (currentMessage.fileSize > 0) {
                    String fileSize = Formatter.formatFileSize(context, currentMessage.fileSize);
                    fileSizeView.setText(context.getString(R.string.file_download_running_with_size, fileSize));
                    int progress = (int) (100L * currentMessage.transferredBytes / currentMessage.fileSize);
                    fileProgress.setProgress(progress);
                } else {
                    fileSizeView.setText(context.getString(R.string.file_download_running_no_size));
                }
                visibility = View.VISIBLE;

                break;
            case PAUSED:
                fileIcon.setVisibility(View.VISIBLE);
                setFileSizeText(context, R.string.file_download_paused_with_size, R.string.file_download_paused_no_size);
                break;
            case COMPLETED:
                fileIcon.setVisibility(View.VISIBLE);
                setFileSizeText(context, R.string.file_download_completed_with_size, R.string.file_download_completed_no_size);
                break;
            case FAILED:
                fileIcon.setVisibility(View.VISIBLE);
                fileSizeView.setText(R.string.file_download_error);
                break;
            // Any other download state gets the generic file label, with or without a size, and
            // shows the icon.
            default:
                fileIcon.setVisibility(View.VISIBLE);
                setFileSizeText(context, R.string.file_with_size, R.string.file_without_size);
                break;
        }
        fileProgress.setVisibility(visibility);
        fileCancelButton.setVisibility(visibility);
    }

    protected void showImage() {
        boolean isLastInSequence = currentMessage.apartFromNext || currentMessage.nextOtherSender;
        imageContainer.setVisibility(View.VISIBLE);
        // The layout params are changed in place, so the requestLayout call below is needed for
        // the new size to take effect.
        imageView.getLayoutParams().width = avatarSize;
        imageView.getLayoutParams().height = avatarSize;
        // Sides match applyBubbleStyle: own messages get left bubbles and others right, with a
        // tail on the last message of a run.
        imageView.setBubbleType(bubbleType(currentMessage.isOwnMessage, isLastInSequence));
        imageView.setBackgroundColor(currentMessage.isOwnMessage ? outgoingBubbleColor : incomingBubbleColor);
        imageView.requestLayout();
        // Both placeholders are tinted black for own messages and white for others.
        Drawable placeholder = loadPhotoPlaceholder(currentMessage.isOwnMessage);
        Drawable brokenImage = loadBrokenImagePlaceholder(currentMessage.isOwnMessage);

        if (currentMessage.attachmentUrl != null) {
            Drawable currentDrawable = null;
            // If the view still shows this message's local copy, that drawable becomes the
            // placeholder, so the image doesn't flash back to the generic icon while the remote
            // copy loads.
            if (isLocalImage()) {
                currentDrawable = imageView.getDrawable();
            } else {
                // Clearing the tag makes isLocalImage false on a later bind, so this remote image
                // is not treated as a local copy.
                imageView.setTag(R.id.tag_local_interaction_id, null);
            }

            if (currentDrawable == null) {
                currentDrawable = placeholder;
            }

            // The remote branch hides the spinner; the local branch below shows it.
            imageProgress.setVisibility(View.GONE);

            GlideImageUtils.displayImageWithPlaceholder(
                    context,
                    currentMessage.attachmentUrl,
                    imageView,
                    currentDrawable,
                    brokenImage,
                    avatarSize,
                    avatarSize);
        } else {
            // The tag lets a later bind of the same message, once it has an attachmentUrl, keep
            // this local image as its placeholder.
            imageView.setTag(R.id.tag_local_interaction_id, currentMessage.localMessageId);
            imageProgress.setVisibility(View.VISIBLE);
            GlideImageUtils.displayUriWithPlaceholder(
                    context,
                    Uri.parse(currentMessage.localAttachmentUri),
                    imageView,
                    placeholder,
                    brokenImage);
        }
    }

    /**
     * True only when the view's tag equals this message's localMessageId; a null or different tag
     * gives false. localMessageId must be non-null.
     */
    private boolean isLocalImage() {
        String tag = (String) imageView.getTag(R.id.tag_local_interaction_id);
        return currentMessage.localMessageId.equals(tag);
    }

    private BubbleSide bubbleType(boolean isOwnMessage, boolean isLastInSequence) {
        return !isOwnMessage ?
                isLastInSequence ? BubbleSide.TailRight : BubbleSide.Right :
                isLastInSequence ? BubbleSide.TailLeft : BubbleSide.Left;
    }

    /**
     * Uses the row context to load and tint the photo icon for the message's owner.
     */
    private Drawable loadPhotoPlaceholder(boolean isOwnMessage) {
        int tab = ContextCompat.getColor(context, isOwnMessage ?
                R.color.chime_complete_black :
                R.color.chime_white);
        return DrawableTintUtils.loadTintedDrawable(context, R.drawable.ic_photo_black_60dp, tab);
    }

    private Drawable loadBrokenImagePlaceholder(boolean isOwnMessage) {
        int tab = ContextCompat.getColor(context, isOwnMessage ?
                R.color.chime_complete_black :
                R.color.chime_white);

        return DrawableTintUtils.loadTintedDrawable(context, R.drawable.ic_broken_image_black_60dp, tab);
    }
}
