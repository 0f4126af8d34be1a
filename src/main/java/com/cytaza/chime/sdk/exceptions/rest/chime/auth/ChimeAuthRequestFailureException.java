/*
 * Auth exception for a failed request; each constructor delegates to the matching
 * ChimeAuthException constructor, the String form setting the message and the Exception form the
 * cause.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime.auth;

import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;

public class ChimeAuthRequestFailureException extends ChimeAuthException {


    public ChimeAuthRequestFailureException(AuthErrorResponsePayload payload) {
        super(payload);
    }

    public ChimeAuthRequestFailureException(Exception e) {
        super(e);
    }

    public ChimeAuthRequestFailureException() {
    }

    public ChimeAuthRequestFailureException(String s) {
        super(s);
    }
}
