/*
 * ChimeRestApiException subtype for a missing REST resource, so callers can catch that case alone;
 * built from a cause or a message.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime;

public class ChimeRestApiResourceNotFoundException extends ChimeRestApiException {

    public ChimeRestApiResourceNotFoundException(Throwable throwable) {
        super(throwable);
    }

    public ChimeRestApiResourceNotFoundException(String message) {
        super(message);
    }

}
