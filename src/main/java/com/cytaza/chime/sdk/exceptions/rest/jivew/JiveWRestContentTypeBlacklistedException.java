/*
 * Subtype of JiveWRestContentTypeInvalidException, so a handler that catches invalid content types
 * also catches this one; built from a cause or a message.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew;

public class JiveWRestContentTypeBlacklistedException extends JiveWRestContentTypeInvalidException {

    public JiveWRestContentTypeBlacklistedException(Throwable throwable) {
        super(throwable);
    }

    public JiveWRestContentTypeBlacklistedException(String message) {
        super(message);
    }

}
