/*
 * Auth exception subtype under ChimeSDKInvalidAuthException; its constructors forward a message
 * and an optional cause unchanged.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKUnsupportedClientException extends ChimeSDKInvalidAuthException {

    public ChimeSDKUnsupportedClientException(final String message) {
        super(message);
    }

    public ChimeSDKUnsupportedClientException(final String s, final Throwable e) {
        super(s, e);
    }
}
