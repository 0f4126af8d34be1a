/*
 * Intermediate class under ChimeSDKException that the auth, timeout, failure, forbidden,
 * unparseable and service-error exceptions extend; its constructors forward their arguments
 * unchanged.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKRequestException extends ChimeSDKException {

    public ChimeSDKRequestException(final String message) {
        super(message);
    }

    public ChimeSDKRequestException(final String message, final Throwable rootCause) {
        super(message, rootCause);
    }
}
