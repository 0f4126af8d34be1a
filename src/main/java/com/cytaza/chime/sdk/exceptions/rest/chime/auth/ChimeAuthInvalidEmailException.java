/*
 * Auth exception for an invalid email; each constructor delegates to the matching
 * ChimeAuthException constructor, which keeps nothing from the payload.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime.auth;

import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;

public class ChimeAuthInvalidEmailException extends ChimeAuthException {

    public ChimeAuthInvalidEmailException(AuthErrorResponsePayload payload) {
        super(payload);
    }

    public ChimeAuthInvalidEmailException() {
    }

    public ChimeAuthInvalidEmailException(Exception e) {
        super(e);
    }
}
