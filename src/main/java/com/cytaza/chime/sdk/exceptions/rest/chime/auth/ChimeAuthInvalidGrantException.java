/*
 * Auth exception for an invalid grant; each constructor delegates to the matching
 * ChimeAuthException constructor, which keeps nothing from the payload.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime.auth;

import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;

public class ChimeAuthInvalidGrantException extends ChimeAuthException {


    public ChimeAuthInvalidGrantException(AuthErrorResponsePayload payload) {
        super(payload);
    }

    public ChimeAuthInvalidGrantException() {
    }

    public ChimeAuthInvalidGrantException(Exception e) {
        super(e);
    }
}
