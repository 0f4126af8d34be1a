/*
 * Message subtype that adds a text string next to the inherited body field.
 */
package com.cytaza.chime.sdk.entity;

public class TextContent extends BaseMessage {
    public String text;
}
