/*
 * Request exception subtype whose constructors take a message, with or without the underlying
 * cause, and forward them unchanged.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKResponseUnparseableException extends ChimeSDKRequestException {

    public ChimeSDKResponseUnparseableException(final String message, final Throwable rootCause) {
        super(message, rootCause);
    }

    public ChimeSDKResponseUnparseableException(final String message) {
        super(message);
    }
}
