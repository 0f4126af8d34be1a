/*
 * Names the interaction kinds inside a room, each tied to a tag from toString; eight tags match
 * RequestType's chat tags, while ROLE and KICK have no counterpart there.
 */
package com.cytaza.chime.sdk.models.types;

public enum RoomInteractionType {

    CHAT("chat"),

    ATTACH("chat-attach"),

    INVITE("chat-invite"),

    JOIN("chat-join"),

    SUBJECT("chat-subject"),

    MUTE("chat-mute"),

    UNMUTE("chat-unmute"),

    LEAVE("chat-leave"),

    ROLE("chat-role"),

    KICK("chat-kick");

    private final String type;

    RoomInteractionType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }

}
