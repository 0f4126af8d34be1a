/*
 * Feeds a chat conversation from a cursor into a RecyclerView, picking a row holder for each
 * message type and handing that holder the colours, sizes and link abilities it needs. The
 * constructor reads all fixed values once: a bubble width based on the display, a measured line
 * height, theme colours, attachment alphas, and whether any activity can open web links or compose
 * mail. For each row, getItemViewType reads the message_type column and returns the enum ordinal,
 * and createMessageRowHolder turns that ordinal back into the enum to choose a holder. The setters
 * keep adapter-wide values that createMessage copies onto each new model before the base class
 * binds it to the cursor row.
 */
package com.cytaza.chime.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cytaza.chime.R;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.model.CursorBinder;
import com.cytaza.chime.model.InteractionInfoModel;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.views.rows.AttachmentMessageRow;
import com.cytaza.chime.views.rows.InviteRowHolder;
import com.cytaza.chime.views.rows.JoinRowHolder;
import com.cytaza.chime.views.rows.KickRowHolder;
import com.cytaza.chime.views.rows.LeaveRowHolder;
import com.cytaza.chime.views.rows.LinkifiedTextRow;
import com.cytaza.chime.views.rows.MessageRowHolder;
import com.cytaza.chime.views.rows.RoleChangeRowHolder;
import com.cytaza.chime.views.rows.SubjectChangeRow;

public class InteractionRecyclerAdapter extends CursorRecyclerViewAdapter {

    private final int bubbleMaxWidth;
    private final int lineHeight;

    private final float bubbleRadius;

    private final int otherTextColor;
    private final int otherLinkColor;
    private final int ownTextColor;
    private final boolean canViewLinks;
    private final boolean canSendEmail;
    private final int otherProgressColor;
    private final int ownProgressColor;

    private final int ownBubbleColor;
    private final int otherBubbleColor;

    private final int ownAttachmentAlpha;
    private final int otherAttachmentAlpha;
    /**
     * Values set through the setters below; they are shared by every model that createMessage
     * builds, not kept per row.
     */
    private String text;
    private boolean edited;
    private UserEntity sender;
    private String senderName;
    private String time;
    private String attachmentUrl;

    private String localId;
    private String thumbnailUrl;
    private String fileName;

    private int status;

    /**
     * The base class calls this once per bind, so every row gets a fresh model.
     */
    @Override
    protected CursorBinder createModel() {
        return createMessage();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageRowHolder(parent, viewType);
    }

    public InteractionRecyclerAdapter(Context context) {
        super();

        bubbleMaxWidth = measureMaxBubbleWidth(context);

        final PackageManager packageManager = context.getPackageManager();
        // We have links if there's an activity that can view links
        canViewLinks = packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0).size() > 0;

        // We have emails if there's an activity that can email
        canSendEmail = packageManager.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0).size() > 0;

        otherTextColor = android.support.v4.content.ContextCompat.getColor(context, R.color.other_user_text_color);
        otherLinkColor = android.support.v4.content.ContextCompat.getColor(context, R.color.other_user_link_color);
        ownTextColor = android.support.v4.content.ContextCompat.getColor(context, R.color.own_text_and_link_color);

        otherProgressColor = android.support.v4.content.ContextCompat.getColor(context, R.color.other_user_progress_color);
        ownProgressColor = android.support.v4.content.ContextCompat.getColor(context, R.color.own_progress_color);

        ownBubbleColor = android.support.v4.content.ContextCompat.getColor(context, R.color.own_bubble_color);
        otherBubbleColor = android.support.v4.content.ContextCompat.getColor(context, R.color.other_bubble_color);

        ownAttachmentAlpha = context.getResources().getInteger(R.integer.current_user_attachment_bg_alpha);
        otherAttachmentAlpha = context.getResources().getInteger(R.integer.other_user_attachment_bg_alpha);

        // bubbleRadius must be assigned before measureLineHeight runs, because that method reads
        // it for the line spacing; if moved later, the spacing would be computed from 0.
        bubbleRadius = context.getResources().getDimension(R.dimen.default_chat_bubble_radius);
        lineHeight = measureLineHeight(context);

    }

    /**
     * Copies the adapter's current setter values onto the model fields as mapped below; the base
     * onBindViewHolder then calls bind on the model with the cursor positioned on the row.
     */
    protected InteractionInfoModel createMessage() {
        InteractionInfoModel message = new InteractionInfoModel();
        message.readMarkerId = text;
        message.isHidden = edited;
        message.quotedSender = sender;
        message.replyText = senderName;
        message.lastAckedId = time;
        message.sendSequence = attachmentUrl;
        message.lastReadMessageId = localId;
        message.readSequence = thumbnailUrl;
        message.lastMessageId = fileName;
        message.roomOrdinal = status;
        return message;
    }

    /**
     * Requires a cursor to be set, and moves it because the type comes from the current row.
     * valueOf throws IllegalArgumentException if the stored text matches no MessageType constant.
     * createMessageRowHolder decodes the ordinal again, so both methods rely on the same enum
     * order.
     */
    @Override
    public int getItemViewType(int position) {
        cursor.moveToPosition(position);
        return ConversationUris.MessageType.valueOf(CursorUtils.getString(this.cursor, "message_type")).ordinal();
    }

    /**
     * viewType must be an ordinal returned by getItemViewType; an out-of-range value throws
     * ArrayIndexOutOfBoundsException at values(). All types share one layout, and only TEXT and
     * ATTACHMENT rows receive the styling values.
     */
    public MessageRowHolder createMessageRowHolder(ViewGroup parent, int viewType) {
        ConversationUris.MessageType messageType = ConversationUris.MessageType.values()[viewType];
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interaction_recycler_adapter_item, parent, false);
        switch (messageType) {
            case TEXT:
                return new LinkifiedTextRow(view, canViewLinks, canSendEmail, otherTextColor, otherLinkColor, ownTextColor, lineHeight, ownBubbleColor, otherBubbleColor, bubbleRadius);
            case ATTACHMENT:
                return new AttachmentMessageRow(view, bubbleMaxWidth, lineHeight, otherTextColor, ownTextColor, ownProgressColor, otherProgressColor, ownBubbleColor, otherBubbleColor, ownAttachmentAlpha, otherAttachmentAlpha, bubbleRadius);
            case ROOM_INVITE:
                return new InviteRowHolder(view);
            case ROOM_LEAVE:
                return new LeaveRowHolder(view);
            case ROOM_JOIN:
                return new JoinRowHolder(view);
            case ROOM_SUBJECT_CHANGE:
                return new SubjectChangeRow(view);
            case ROOM_ROLE:
                return new RoleChangeRowHolder(view);
            case ROOM_KICK:
                return new KickRowHolder(view);
            // Reached for any MessageType constant that has no holder listed here.
            default:
                throw new IllegalArgumentException("No view holder found for the " + viewType + " [" + messageType + "]");
        }
    }

    public void reset() {

    }

    /**
     * Half the shorter screen side, so the bubble limit is the same in portrait and landscape. The
     * division is integer division before rounding: a 1081 by 1920 display gives 540.
     */
    private int measureMaxBubbleWidth(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point displaySize = new Point();
        display.getSize(displaySize);
        return Math.round(Math.min(displaySize.x, displaySize.y) / 2);
    }

    /**
     * Height of one sans-serif line at medium_text_size, plus spacing of two thirds of
     * bubbleRadius. FontMetrics reports ascent as a negative value, hence abs. Example: ascent
     * -28, descent 7 and radius 12 give 28 + 7 + 8 = 43.
     */
    private int measureLineHeight(Context context) {
        final Paint measuringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        measuringPaint.setTextSize(context.getResources().getDimension(R.dimen.medium_text_size));
        measuringPaint.setTypeface(Typeface.SANS_SERIF);
        final Paint.FontMetrics fm = measuringPaint.getFontMetrics();
        final float ascent = Math.abs(fm.ascent);
        final float descent = fm.descent;
        final float lineSpacing = 2f * bubbleRadius / 3f;
        return Math.round(descent + ascent + lineSpacing);
    }


    /**
     * These setters only change what the next models from createMessage receive. They do not
     * notify the adapter, so rows already on screen update only when they are rebound.
     */
    public void setText(String text) {
        this.text = text;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setSender(UserEntity sender) {
        this.sender = sender;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
