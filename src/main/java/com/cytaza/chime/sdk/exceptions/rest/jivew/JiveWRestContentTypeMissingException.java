/*
 * Subtype of JiveWRestContentTypeInvalidException, caught by handlers for that type; built from a
 * cause or a message.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew;

public class JiveWRestContentTypeMissingException extends JiveWRestContentTypeInvalidException {

    public JiveWRestContentTypeMissingException(Throwable throwable) {
        super(throwable);
    }

    public JiveWRestContentTypeMissingException(String message) {
        super(message);
    }

}
