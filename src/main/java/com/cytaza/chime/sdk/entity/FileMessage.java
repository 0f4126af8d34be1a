/*
 * Message subtype that adds nothing to the fields inherited from BaseMessage.
 */
package com.cytaza.chime.sdk.entity;

public class FileMessage extends BaseMessage {
}
