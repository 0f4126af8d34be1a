/*
 * Request exception subtype that the unauthorized, undeliverable and unsupported-client exceptions
 * extend; its constructors forward their arguments unchanged.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKInvalidAuthException extends ChimeSDKRequestException {

    public ChimeSDKInvalidAuthException(final String message) {
        super(message);
    }

    public ChimeSDKInvalidAuthException(final String s, final Throwable e) {
        super(s, e);
    }
}
