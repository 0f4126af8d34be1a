/*
 * Lists the outgoing request kinds, each bound to a wire tag that toString returns, so a request
 * type serializes by its string form.
 */
package com.cytaza.chime.sdk.models.types;

/**
 * Allows serialization by directly calling toString on an instance.
 */
public enum RequestType {

    CHAT("chat"),

    CHAT_INVITE("chat-invite"),

    CHAT_LEAVE("chat-leave"),

    CHAT_ATTACH("chat-attach"),

    ROSTER("roster-request"),

    DISCOVERY("service-request"),

    /**
     * Shares the "status" tag with STATUS_UPDATE, so both serialize identically and the tag alone
     * cannot tell them apart.
     */
    PRESENCE("status"),

    ROOMS("rooms-request"),

    ROOM_CONTENTS("room-request"),

    ROOMS_SEARCH("rooms-search"),

    USER_SEARCH("user-search"),

    RECEIPT("receipt"),

    USER_UPDATE("user-update"),

    UPLOAD_URL("upload-url-request"),

    CHAT_MUTE("chat-mute"),

    STATUS_UPDATE("status"),

    WATCH("watch"),

    SUBJECT("chat-subject"),

    CHAT_UNMUTE("chat-unmute"),

    CHAT_JOIN("chat-join"),

    USER("user-request"),

    TYPING("typing"),

    PING("ping"),

    ROOM_HIDE("room-hide"),

    USER_REPORT("user-report");

    /**
     * The tag differs from the constant name, so valueOf cannot parse it back; for example,
     * DISCOVERY prints "service-request".
     */
    private final String type;

    RequestType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }

}
