/*
 * Abstract message subtype with no fields of its own, extended by ImageMessage and TextMessage.
 */
package com.cytaza.chime.sdk.entity;

abstract public class ChatEntry extends BaseMessage {
}
