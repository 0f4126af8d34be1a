/*
 * ChimeRestApiException subtype for a user not in a room, so callers can catch that case alone;
 * built from a cause or a message.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime;

public class ChimeRestApiUserNotInRoomException extends ChimeRestApiException {

    public ChimeRestApiUserNotInRoomException(Throwable throwable) {
        super(throwable);
    }

    public ChimeRestApiUserNotInRoomException(String message) {
        super(message);
    }

}
