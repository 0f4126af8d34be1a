/*
 * Builds a request that sets a chat room's subject. The four-argument form builds through the
 * three-argument one, then adds the org id and a public flag. Note that the org id comes second in
 * its parameter list, so with two String arguments the order matters.
 */
package com.cytaza.chime.sdk.models.message;

import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

public class ChatSubjectMessage extends ChatServiceRequestMessage implements ChimeRoomMessage {

    public class ChatSubjectRequestMessageBody {
        public String subject;
        public String room;
        @SerializedName("org")
        public String orgId;
        @SerializedName("public")
        public Boolean isPublic;
        public String actor;
    }

    public final String type = RequestType.SUBJECT.toString();
    public ChatSubjectRequestMessageBody body;

    public ChatSubjectMessage(String roomId, String subject, ChimeAuthCredential credential) {
        super(credential);
        body = new ChatSubjectRequestMessageBody();
        body.subject = subject;
        body.room = roomId;
    }

    /**
     * With two adjacent String parameters, swapping orgId and subject compiles without error but
     * sends the wrong values.
     */
    public ChatSubjectMessage(String roomId, String orgId, String subject, ChimeAuthCredential credential) {
        this(roomId, subject, credential);
        body.orgId = orgId;
        body.isPublic = true;
    }

    @Override
    public String getRoom() {
        return body != null ? body.room : null;
    }

}
