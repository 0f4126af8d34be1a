/*
 * Base checked exception that every other exception in this package extends, directly or
 * indirectly; its three constructors forward a message, a cause or both to Exception.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKException extends Exception {

    public ChimeSDKException(final String message) {
        super(message);
    }

    public ChimeSDKException(final Throwable rootCause) {
        super(rootCause);
    }

    public ChimeSDKException(final String s, final Throwable e) {
        super(s, e);
    }
}
