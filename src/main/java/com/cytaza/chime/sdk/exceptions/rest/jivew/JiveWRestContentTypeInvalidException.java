/*
 * Parent of the content-type exceptions in this package, under JiveWRestException; each
 * constructor passes its message, cause or both unchanged to the superclass.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew;

public class JiveWRestContentTypeInvalidException extends JiveWRestException {

    public JiveWRestContentTypeInvalidException(Throwable throwable) {
        super(throwable);
    }

    public JiveWRestContentTypeInvalidException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public JiveWRestContentTypeInvalidException(String message) {
        super(message);
    }

}
