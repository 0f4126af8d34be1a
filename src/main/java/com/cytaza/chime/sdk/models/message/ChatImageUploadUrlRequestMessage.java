/*
 * Image upload url request routed to the chat service address from the credential. The base
 * constructor fills the content type. The second constructor also sets the room, which otherwise
 * stays null.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;

public class ChatImageUploadUrlRequestMessage extends ImageUploadUrlRequestMessage {

    public ChatImageUploadUrlRequestMessage(String contentType, ChimeAuthCredential credential ) {
        super(contentType, credential);
    }

    public ChatImageUploadUrlRequestMessage(String roomId, String contentType, ChimeAuthCredential credential) {
        super(contentType, credential);
        body.roomId = roomId;
    }

    @Override
    protected String getDestinationServiceFromCredential(ChimeAuthCredential credential) {
        return credential.getChimeServices().getChat();
    }

}
