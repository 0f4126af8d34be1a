/*
 * Converts a StatusNotifyResponse to a PresenceEntity with PresenceMapper and delivers it to every
 * listener's onPresenceChanged.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.sdk.mapper.PresenceMapper;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.response.StatusNotifyResponse;

class StatusNotifyHandler extends ChimeClient.InboundHandler {
    final ChimeClient client;

    StatusNotifyHandler(ChimeClient chimeClient) {
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handle(ChimeMessage message) {
        // Mapped once before the loop, so every listener receives the same presence object, even
        // when no listener is registered.
        PresenceEntity presence = PresenceMapper.toPresenceEntity((StatusNotifyResponse) message);
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onPresenceChanged(presence);
        }
    }
}
