/*
 * Shared base of the chat mute and unmute requests. The constructor puts the room into a new
 * MuteRequestBody, and getRoom reads it back, giving null only if body was later set to null. The
 * two subclasses add only their request type.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;

public abstract class AbstractChatMutingRequestMessage extends ChatServiceRequestMessage
    implements ChimeRoomMessage {
    public MuteRequestBody body;

    public AbstractChatMutingRequestMessage(String room, ChimeAuthCredential credential) {
        super(credential);
        body = new MuteRequestBody();
        body.room = room;
    }

    @Override
    public String getRoom() {
        return body != null ? body.room : null;
    }

    public class MuteRequestBody {
        public String room;
        public String actor;
    }

}
