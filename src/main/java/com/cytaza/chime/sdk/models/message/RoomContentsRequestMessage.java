/*
 * Requests a room's contents from the chat service. The short constructor sends only the room. The
 * long one builds through it, then adds a since/before time window and a limit.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.body.ChimeBody;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.Date;

public class RoomContentsRequestMessage extends ChatServiceRequestMessage {

    public class RoomContentsRequestBody extends ChimeBody {
        public String room;
        public Date since;
        public Date before;
        public Integer limit;
    }

    public String type = RequestType.ROOM_CONTENTS.toString();
    public RoomContentsRequestBody body;

    public RoomContentsRequestMessage(String room, ChimeAuthCredential credential) {
        super(credential);
        body = new RoomContentsRequestBody();
        body.room = room;
    }

    /**
     * The int limit is boxed into Integer, so this form always sends a limit, even 0. The short
     * form leaves it null, and Gson leaves it out by default.
     */
    public RoomContentsRequestMessage(String room, Date since, Date before, int limit, ChimeAuthCredential credential) {
        this(room, credential);
        body.before = before;
        body.since = since;
        body.limit = limit;
    }

}
