/*
 * Subtype of JiveWRestContentTypeInvalidException, caught by handlers for that type; built from a
 * cause or a message.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew;

public class JiveWRestContentTypeNotWhitelistedException extends JiveWRestContentTypeInvalidException {

    public JiveWRestContentTypeNotWhitelistedException(Throwable throwable) {
        super(throwable);
    }

    public JiveWRestContentTypeNotWhitelistedException(String message) {
        super(message);
    }

}
