/*
 * Converts an inbound TypingMessage to a KeyValue with TypingMessageDtoProcessor and delivers it
 * to every listener's onTyping.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.KeyValue;
import com.cytaza.chime.sdk.mapper.TypingMessageDtoProcessor;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.TypingMessage;

class TypingHandler extends ChimeClient.InboundHandler {
    final ChimeClient client;

    TypingHandler(ChimeClient chimeClient) {
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handle(ChimeMessage message) {
        // Mapped once before the loop, so all listeners share the one KeyValue instance.
        KeyValue entity = TypingMessageDtoProcessor.processTypingMessage((TypingMessage) message);
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onTyping(entity);
        }
    }
}
