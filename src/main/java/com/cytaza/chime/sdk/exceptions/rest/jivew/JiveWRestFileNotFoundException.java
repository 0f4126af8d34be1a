/*
 * JiveWRestException subtype for a file that is not found, so callers can catch it alone; built
 * from a cause or a message.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew;

public class JiveWRestFileNotFoundException extends JiveWRestException {

    public JiveWRestFileNotFoundException(Throwable throwable) {
        super(throwable);
    }

    public JiveWRestFileNotFoundException(String message) {
        super(message);
    }

}
