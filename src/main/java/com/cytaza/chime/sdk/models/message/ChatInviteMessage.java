/*
 * Builds a chat invite for a room and a list of invitees. The four-argument constructor first runs
 * the three-argument one, then adds the org id and marks the room public. getRoom lets code
 * holding a ChimeRoomMessage read the target room without knowing the concrete type.
 */
package com.cytaza.chime.sdk.models.message;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.List;

public class ChatInviteMessage extends ChatServiceRequestMessage implements ChimeRoomMessage {
    public String type = RequestType.CHAT_INVITE.toString();
    public ChatInviteMessageBody body;

    public ChatInviteMessage(String roomId, List<String> recipients, ChimeAuthCredential credential) throws ChimeSDKException {
        super(credential);
        body = new ChatInviteMessageBody();
        // Recipients are copied into an immutable list. A null list or a null entry throws
        // NullPointerException here, before the room is set.
        body.invitees = ImmutableList.<String>builder().addAll(recipients).build();
        body.room = roomId;
    }

    public ChatInviteMessage(String roomId, String orgId, List<String> recipients, ChimeAuthCredential credential) throws ChimeSDKException {
        this(roomId, recipients, credential);
        body.orgId = orgId;
        // isPublic is a boxed Boolean, so it stays null, and Gson leaves it out by default, unless
        // this constructor runs.
        body.isPublic = true;
    }


    public class ChatInviteMessageBody {
        public List<String> invitees;
        public String room;
        @SerializedName("org")
        public String orgId;
        @SerializedName("public")
        public Boolean isPublic;
        public String actor;
     }


    @Override
    public String getRoom() {
        return body != null ? body.room : null;
    }
}
