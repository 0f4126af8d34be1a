/*
 * Distinguishes one-to-one conversations from group ones, and is used as the type field of
 * ChatRoom and RoomDetails.
 */
package com.cytaza.chime.sdk.entity;

public enum ConversationType {
    INDIVIDUAL,
    GROUP
}
