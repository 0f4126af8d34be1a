/*
 * Unmute counterpart of ChatMuteRequestMessage: it has the same room body and chat destination
 * from the shared base, and only the request type differs.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

public class ChatUnmuteRequestMessage extends AbstractChatMutingRequestMessage {
    public final String type = RequestType.CHAT_UNMUTE.toString();

    public ChatUnmuteRequestMessage(String room, ChimeAuthCredential credential) {
        super(room, credential);
    }
}
