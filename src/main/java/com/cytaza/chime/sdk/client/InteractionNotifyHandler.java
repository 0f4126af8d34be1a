/*
 * Maps an InteractionNotifyResponse to an entity once, then routes it to every listener by its
 * runtime type: a RoomRoleUpdate goes to onRoomInvited and an AudioMessage to onRoomInteraction.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.AudioMessage;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.RoomRoleUpdate;
import com.cytaza.chime.sdk.mapper.InteractionNotifyMapper;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.response.InteractionNotifyResponse;

class InteractionNotifyHandler extends ChimeClient.InboundHandler {
    final ChimeClient client;

    InteractionNotifyHandler(ChimeClient chimeClient) {
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handle(ChimeMessage message) {
        // Mapped once before the loop, so every listener receives the same object.
        BaseMessage entity = InteractionNotifyMapper.toNotifiedEntity((InteractionNotifyResponse) message);
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            if (entity instanceof RoomRoleUpdate) {
                listener.onRoomInvited((RoomRoleUpdate) entity);
            } else if (entity instanceof AudioMessage) {
                listener.onRoomInteraction((AudioMessage) entity);
            } else {
                // Logged inside the loop, so an unexpected entity logs one warning per listener,
                // and none when no listener is registered.
                client.logger.warning("ChimeClient", "Unexpected RoomInteractionEntity will not be handled");
            }
        }
    }
}
