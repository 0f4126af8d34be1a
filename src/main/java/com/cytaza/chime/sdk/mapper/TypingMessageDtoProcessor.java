/*
 * Maps a typing notification to a KeyValue holding the actor and the room.
 */
package com.cytaza.chime.sdk.mapper;

import com.cytaza.chime.sdk.entity.KeyValue;
import com.cytaza.chime.sdk.models.message.TypingMessage;

public class TypingMessageDtoProcessor {
	public static KeyValue processTypingMessage(TypingMessage message) {
		return new KeyValue(message.body.actor, message.body.room);
	}
}
