/*
 * Extends ChimeSDKInvalidAuthException, so handlers for that type also catch it; it has only a
 * message constructor.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKRequestUndeliverableException extends ChimeSDKInvalidAuthException {

    public ChimeSDKRequestUndeliverableException(final String message) {
        super(message);
    }
}
