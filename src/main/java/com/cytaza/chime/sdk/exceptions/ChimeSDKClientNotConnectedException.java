/*
 * Checked SDK exception with a message-only constructor and a message-plus-cause constructor, both
 * forwarding straight to ChimeSDKException.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKClientNotConnectedException extends ChimeSDKException {

    public ChimeSDKClientNotConnectedException(final String message) {
        super(message);
    }

    public ChimeSDKClientNotConnectedException(final String message, final Throwable error) {
        super(message, error);
    }
}
