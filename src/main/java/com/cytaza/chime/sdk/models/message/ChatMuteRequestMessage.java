/*
 * Mute request for one room. The room body, generated id and chat destination come from
 * AbstractChatMutingRequestMessage; this class adds only the request type.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

public class ChatMuteRequestMessage extends AbstractChatMutingRequestMessage {
    public final String type = RequestType.CHAT_MUTE.toString();

    public ChatMuteRequestMessage(String room, ChimeAuthCredential credential) {
         super(room, credential);
    }
}
