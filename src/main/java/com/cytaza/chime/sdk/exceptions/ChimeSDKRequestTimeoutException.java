/*
 * Request exception subtype whose two constructors, with or without a cause, forward unchanged to
 * ChimeSDKRequestException.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKRequestTimeoutException extends ChimeSDKRequestException {

    public ChimeSDKRequestTimeoutException(final String message) {
        super(message);
    }

    public ChimeSDKRequestTimeoutException(final String s, final Throwable e) {
        super(s, e);
    }
}
