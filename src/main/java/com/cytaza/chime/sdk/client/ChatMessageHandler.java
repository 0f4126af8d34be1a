/*
 * Passes each entity decoded by the TypedInboundHandler base to every listener's onChatMessage as
 * a FlaggedEntry, the same callback ChatAttachHandler uses.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.FlaggedEntry;

class ChatMessageHandler extends ChimeClient.TypedInboundHandler {
    final ChimeClient client;

    ChatMessageHandler(ChimeClient chimeClient) {
        // The qualified super call supplies the outer ChimeClient instance that the inner base
        // class needs.
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handleEntity(BaseMessage message) {
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onChatMessage((FlaggedEntry) message);
        }
    }
}
