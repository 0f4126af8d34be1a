/*
 * Message type that adds a transcript string to the fields inherited from BaseMessage.
 */
package com.cytaza.chime.sdk.entity;

public class AudioMessage extends BaseMessage {

    public String transcript;
}
