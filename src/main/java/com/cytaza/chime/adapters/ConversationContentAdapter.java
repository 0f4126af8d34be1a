package com.cytaza.chime.adapters;

import android.content.Context;

import com.cytaza.chime.sdk.entity.UserEntity;

/**
 * The message list of one conversation. The rows come from InteractionRecyclerAdapter; this class
 * names the conversation state the rows show: the typing indicator under the last message, the
 * first unread message with the unread count, the read and delivered receipts of the other user,
 * and the invitation state shown on the header message.
 */
public class ConversationContentAdapter extends InteractionRecyclerAdapter {

    public ConversationContentAdapter(Context context) {
        super(context);
    }

    public boolean isTyping() {
        return isEdited();
    }

    public void setTyping(boolean typing) {
        setEdited(typing);
    }

    /**
     * The other user of a one-to-one room; the typing indicator shows this user's avatar.
     */
    public void setPartner(UserEntity partner) {
        setSender(partner);
    }

    /**
     * Text shown under the header message, or null for none.
     */
    public void setInvitationState(String invitationState) {
        setSenderName(invitationState);
    }

    public void setHeaderMessageId(String headerMessageId) {
        setFileName(headerMessageId);
    }

    public void setFirstUnreadMessageId(String firstUnreadMessageId) {
        setText(firstUnreadMessageId);
    }

    public void setUnreadCount(int unreadCount) {
        setStatus(unreadCount);
    }

    public String getLastReceivedId() {
        return getTime();
    }

    public void setLastReceivedId(String lastReceivedId) {
        setTime(lastReceivedId);
    }

    public void setLastReceivedTimeStamp(String lastReceivedTimeStamp) {
        setAttachmentUrl(lastReceivedTimeStamp);
    }

    public String getLastReadId() {
        return getLocalId();
    }

    public void setLastReadId(String lastReadId) {
        setLocalId(lastReadId);
    }

    public void setLastReadTimeStamp(String lastReadTimeStamp) {
        setThumbnailUrl(lastReadTimeStamp);
    }

    /**
     * Lets go of the current cursor, so its later changes no longer reach this adapter.
     */
    public void release() {
        swapCursor(null);
    }
}
