/*
 * Service error subtype that passes the message and the raw error response text unchanged to
 * ChimeSDKServiceErrorException.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKChatPartnerDeactivatedException extends ChimeSDKServiceErrorException {

    public ChimeSDKChatPartnerDeactivatedException(final String message, final String errorResponse) {
        super(message, errorResponse);
    }
}
