/*
 * Unchecked parent of the Chime auth exceptions; it keeps an Exception cause in its own field
 * instead of the Throwable cause.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime.auth;

import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;

public class ChimeAuthException extends RuntimeException {


    public ChimeAuthException() {
    }

    public ChimeAuthException(AuthErrorResponsePayload payload) {
    }

    Exception cause;

    public ChimeAuthException(Exception e) {
        this.cause = e;
    }

    public ChimeAuthException(String s) {
        super(s);
    }

    /**
     * Returns that field, so the result is null unless the Exception constructor was used.
     */
    @Override
    public Exception getCause() {
        return cause;
    }

}
