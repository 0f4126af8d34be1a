/*
 * Direct ChimeSDKException subtype outside the request branch, with only a message constructor.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKMalformedAuthException extends ChimeSDKException {

    public ChimeSDKMalformedAuthException(final String message) {
        super(message);
    }
}
