/*
 * Builds a request to join a chat room. The base constructor generates the id and fills auth, to
 * and ts. The body holds only the room, which getRoom reads back, giving null only if body was
 * later set to null.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.body.ChimeBody;
import com.cytaza.chime.sdk.models.types.RequestType;

public class ChatJoinMessage extends ChatServiceRequestMessage implements ChimeRoomMessage {

    public class ChimeJoinBody extends ChimeBody {
        public String room;
    }

    public String type = RequestType.CHAT_JOIN.toString();
    public ChimeJoinBody body;

    public ChatJoinMessage(String roomId, ChimeAuthCredential credential) {
        super(credential);
        body = new ChimeJoinBody();
        body.room = roomId;
    }

    @Override
    public String getRoom() {
        return body != null ? body.room : null;
    }

}
