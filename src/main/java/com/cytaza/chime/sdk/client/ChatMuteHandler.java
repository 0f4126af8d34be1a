/*
 * Passes each entity decoded by the TypedInboundHandler base to every listener's onRosterChanged,
 * cast to TextMessage.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.TextMessage;

class ChatMuteHandler extends ChimeClient.TypedInboundHandler {
    final ChimeClient client;

    ChatMuteHandler(ChimeClient chimeClient) {
        // The qualified super call supplies the outer ChimeClient instance that the inner base
        // class needs.
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handleEntity(BaseMessage entity) {
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onRosterChanged((TextMessage) entity);
        }
    }
}
