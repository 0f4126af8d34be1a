/*
 * Auth exception for a server error, built from a payload that the parent does not keep, or from
 * nothing.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime.auth;

import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;

public class ChimeAuthServerErrorException extends ChimeAuthException {

    public ChimeAuthServerErrorException(AuthErrorResponsePayload payload) {
        super(payload);
    }

    public ChimeAuthServerErrorException() {
    }
}
