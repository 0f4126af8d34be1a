/*
 * Passes each entity decoded by the TypedInboundHandler base to every listener's onRoomLeft, cast
 * to TextContent.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.TextContent;

class ChatSubjectHandler extends ChimeClient.TypedInboundHandler {
    final ChimeClient client;

    ChatSubjectHandler(ChimeClient chimeClient) {
        // The qualified super call supplies the outer ChimeClient instance that the inner base
        // class needs.
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handleEntity(BaseMessage entity) {
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onRoomLeft((TextContent) entity);
        }
    }
}
