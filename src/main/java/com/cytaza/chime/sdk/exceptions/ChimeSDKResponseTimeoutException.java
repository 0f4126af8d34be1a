/*
 * Request exception subtype separate from ChimeSDKRequestTimeoutException; neither extends the
 * other, so each one needs its own catch.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKResponseTimeoutException extends ChimeSDKRequestException {

    public ChimeSDKResponseTimeoutException(final String message) {
        super(message);
    }

    public ChimeSDKResponseTimeoutException(final String s, final Throwable e) {
        super(s, e);
    }
}
