/*
 * ChimeRestApiException subtype for an unauthorized REST call, so callers can catch that case
 * alone; built from a cause or a message.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime;

public class ChimeRestApiUnauthorizedException extends ChimeRestApiException {

    public ChimeRestApiUnauthorizedException(Throwable throwable) {
        super(throwable);
    }

    public ChimeRestApiUnauthorizedException(String message) {
        super(message);
    }

}
