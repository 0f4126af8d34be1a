/*
 * Subtype of JiveWRestContentTypeInvalidException, caught by handlers for that type; built from a
 * message, with or without a cause.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew;

public class JiveWRestContentTypeMismatchException extends JiveWRestContentTypeInvalidException {

    public JiveWRestContentTypeMismatchException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public JiveWRestContentTypeMismatchException(String message) {
        super(message);
    }

}
