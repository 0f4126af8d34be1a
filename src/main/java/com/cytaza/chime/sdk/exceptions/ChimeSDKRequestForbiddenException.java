/*
 * Request exception subtype with only a message constructor and no cause.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKRequestForbiddenException extends ChimeSDKRequestException {

    public ChimeSDKRequestForbiddenException(final String message) {
        super(message);
    }
}
