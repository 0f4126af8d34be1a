/*
 * Implemented by messages tied to one room, so callers can read the room without knowing the
 * concrete type.
 */
package com.cytaza.chime.sdk.models.message;

public interface ChimeRoomMessage {

    public String getRoom();

}
