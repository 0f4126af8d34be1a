/*
 * Wraps a network-level cause as a JiveWRestException; it accepts only a cause.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew;

public class JiveWRestNetworkException extends JiveWRestException {

    public JiveWRestNetworkException(Throwable throwable) {
        super(throwable);
    }

}
