/*
 * Service error subtype that forwards its message and the raw service error text unchanged.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKParticipantLimitException extends ChimeSDKServiceErrorException {

    public ChimeSDKParticipantLimitException(final String message, final String errorResponse) {
        super(message, errorResponse);
    }
}
