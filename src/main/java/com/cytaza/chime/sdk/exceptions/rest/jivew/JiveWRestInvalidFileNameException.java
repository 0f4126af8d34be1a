/*
 * JiveWRestException subtype for a file name that is rejected; built from a cause or a message.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew;

public class JiveWRestInvalidFileNameException extends JiveWRestException {

    public JiveWRestInvalidFileNameException(Throwable throwable) {
        super(throwable);
    }

    public JiveWRestInvalidFileNameException(String message) {
        super(message);
    }

}
