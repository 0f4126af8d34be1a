/*
 * Builds a request to leave a chat room. The body carries the room, and actor stays null unless
 * set afterwards.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.types.RequestType;

public class ChatLeaveMessage extends ChatServiceRequestMessage implements ChimeRoomMessage {
    public class ChatLeaveMessageBody {
        public String room;
        public String actor;
    }

    /**
     * The constructor writes this value into the inherited ver field. Requests built here
     * therefore carry version 3 instead of ChimeMessage's default of 1.
     */
    public static final int VERSION = 3;
    public String type = RequestType.CHAT_LEAVE.toString();
    public ChatLeaveMessageBody body;

    public ChatLeaveMessage(String roomId, ChimeAuthCredential credential) throws ChimeSDKException {
        super(credential);
        body = new ChatLeaveMessageBody();
        body.room = roomId;
        ver = VERSION;
    }

    @Override
    public String getRoom() {
        return body != null ? body.room : null;
    }
}
