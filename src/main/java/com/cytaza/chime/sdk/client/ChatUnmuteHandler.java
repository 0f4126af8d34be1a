/*
 * Passes each entity decoded by the TypedInboundHandler base to every listener's onRoomMuted, cast
 * to ImageMessage.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.ImageMessage;

class ChatUnmuteHandler extends ChimeClient.TypedInboundHandler {
    final ChimeClient client;

    ChatUnmuteHandler(ChimeClient chimeClient) {
        // The qualified super call supplies the outer ChimeClient instance that the inner base
        // class needs.
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handleEntity(BaseMessage entity) {
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onRoomMuted((ImageMessage) entity);
        }
    }
}
