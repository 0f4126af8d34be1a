/*
 * Request exception subtype whose message-only and message-with-cause constructors forward
 * straight to ChimeSDKRequestException.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKRequestFailedException extends ChimeSDKRequestException {

    public ChimeSDKRequestFailedException(final String message) {
        super(message);
    }

    public ChimeSDKRequestFailedException(final String message, final Throwable rootCause) {
        super(message, rootCause);
    }
}
