/*
 * Signals a Chime REST API call rejected as a bad request, separate from the other
 * ChimeRestApiException subtypes; built from a cause or a message.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime;

public class ChimeRestApiBadRequestException extends ChimeRestApiException {

    public ChimeRestApiBadRequestException(Throwable throwable) {
        super(throwable);
    }

    public ChimeRestApiBadRequestException(String message) {
        super(message);
    }

}
