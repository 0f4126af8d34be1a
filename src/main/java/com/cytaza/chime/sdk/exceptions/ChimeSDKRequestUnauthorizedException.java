/*
 * Subtype of ChimeSDKInvalidAuthException, so a catch of that class also catches this one; its
 * constructors forward a message and an optional cause.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKRequestUnauthorizedException extends ChimeSDKInvalidAuthException {

    public ChimeSDKRequestUnauthorizedException(final String message) {
        super(message);
    }

    public ChimeSDKRequestUnauthorizedException(final String s, final Throwable e) {
        super(s, e);
    }
}
