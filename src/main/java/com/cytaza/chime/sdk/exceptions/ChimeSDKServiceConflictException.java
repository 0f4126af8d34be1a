/*
 * Service error subtype that passes the message and the raw service error text to its parent.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKServiceConflictException extends ChimeSDKServiceErrorException {

    public ChimeSDKServiceConflictException(final String message, final String errorResponse) {
        super(message, errorResponse);
    }
}
