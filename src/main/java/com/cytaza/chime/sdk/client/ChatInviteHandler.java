/*
 * Passes each entity decoded by the TypedInboundHandler base to every listener's onChatInvited,
 * cast to GroupMessage.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.GroupMessage;

class ChatInviteHandler extends ChimeClient.TypedInboundHandler {
    final ChimeClient client;

    ChatInviteHandler(ChimeClient chimeClient) {
        // The qualified super call supplies the outer ChimeClient instance that the inner base
        // class needs.
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handleEntity(BaseMessage entity) {
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onChatInvited((GroupMessage) entity);
        }
    }
}
