/*
 * Passes each entity decoded by the TypedInboundHandler base to every listener's onChatMessage as
 * a FlaggedEntry, the same callback ChatMessageHandler uses.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.FlaggedEntry;

class ChatAttachHandler extends ChimeClient.TypedInboundHandler {
    final ChimeClient client;

    ChatAttachHandler(ChimeClient chimeClient) {
        // The qualified super call supplies the outer ChimeClient instance that the inner base
        // class needs.
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handleEntity(BaseMessage entity) {
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onChatMessage((FlaggedEntry) entity);
        }
    }
}
