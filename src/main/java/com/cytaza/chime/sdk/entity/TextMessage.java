/*
 * ChatEntry subtype with no fields beyond those inherited from BaseMessage.
 */
package com.cytaza.chime.sdk.entity;

public class TextMessage extends ChatEntry {
}
