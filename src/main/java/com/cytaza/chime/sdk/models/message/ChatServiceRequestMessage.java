/*
 * Base for requests to the chat service. Both constructors defer to ChimeRequestMessage, which
 * calls the override below to fill to from the credential's chat address.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;

public class ChatServiceRequestMessage extends ChimeRequestMessage {

    public ChatServiceRequestMessage(String id, ChimeAuthCredential credential) {
        super(id, credential);
    }

    public ChatServiceRequestMessage(ChimeAuthCredential credential) {
        super(credential);
    }

    @Override
    protected String getDestinationServiceFromCredential(ChimeAuthCredential credential) {
        return credential.getChimeServices().getChat();
    }

}
