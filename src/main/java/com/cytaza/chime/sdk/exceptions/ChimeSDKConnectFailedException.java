/*
 * Checked SDK exception whose constructors take a message and, optionally, a root cause and pass
 * them to ChimeSDKException.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKConnectFailedException extends ChimeSDKException {

    public ChimeSDKConnectFailedException(final String message) {
        super(message);
    }

    public ChimeSDKConnectFailedException(final String message, final Throwable rootCause) {
        super(message, rootCause);
    }
}
