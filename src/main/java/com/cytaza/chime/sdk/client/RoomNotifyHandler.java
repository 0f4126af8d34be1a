/*
 * Converts the body of a RoomNotifyMessage with RoomsDtoProcessor.processRoom, the mapping
 * parseRoomPush also uses, and hands the resulting RoomDetails to every listener's onRoomUpdated.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.mapper.RoomsDtoProcessor;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.response.RoomNotifyMessage;

class RoomNotifyHandler extends ChimeClient.InboundHandler {
    final ChimeClient client;

    RoomNotifyHandler(ChimeClient chimeClient) {
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handle(ChimeMessage message) {
        // Converted once before the loop, so all listeners share one object.
        RoomDetails room = RoomsDtoProcessor.processRoom(((RoomNotifyMessage) message).body);
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onRoomUpdated(room);
        }
    }
}
