/*
 * Auth exception for a deactivated user; each constructor delegates to the matching
 * ChimeAuthException constructor, the Exception form setting the cause that getCause returns.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime.auth;

import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;

public class ChimeAuthUserDeactivatedException extends ChimeAuthException {


    public ChimeAuthUserDeactivatedException(AuthErrorResponsePayload payload) {
        super(payload);
    }

    public ChimeAuthUserDeactivatedException(Exception e) {
        super(e);
    }

    public ChimeAuthUserDeactivatedException() {
    }
}
