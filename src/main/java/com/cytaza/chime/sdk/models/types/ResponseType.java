/*
 * Lists the incoming response and notification kinds, each bound to the wire tag that toString
 * returns.
 */
package com.cytaza.chime.sdk.models.types;

public enum ResponseType {

    CHAT("chat"),

    CHAT_ACK("chat-ack"),

    CHAT_ATTACH_ACK("chat-attach-ack"),

    CHAT_MUTE_ACK("chat-mute-ack"),

    CHAT_UNMUTE_ACK("chat-unmute-ack"),

    CHAT_RECEIPT_ACK("chat-receipt-ack"),

    CHAT_JOIN_ACK("chat-join-ack"),

    CHAT_INVITE_ACK("chat-invite-ack"),

    ROSTER("roster-response"),

    DISCOVERY("service-response"),

    STATUS_NOTIFY("status-notify"),

    INTERACTION_NOTIFY("interaction-notify"),

    UNDELIVERABLE("undeliverable"),

    UNAUTHORIZED("unauthorized"),

    ROOMS("rooms-response"),

    ROOM_FAILED("room-failed"),

    ROOM_CONTENTS("room-response"),

    ROOMS_SEARCH("rooms-search-response"),

    USER_SEARCH("user-search-response"),

    USER_UPDATE("user-update-response"),

    UPLOAD_URL("upload-url-response"),

    USER("user-response"),

    ROOM_NOTIFY("room-notify"),

    UNSUPPORTED_CLIENT("unsupported-client"),

    PONG("pong");

    /**
     * toString yields this tag, for example ROSTER gives "roster-response"; mapping a received tag
     * back needs a scan of values(), since valueOf expects the constant name.
     */
    private final String type;

    ResponseType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }

}
