/*
 * Wraps a network-level cause as a ChimeRestApiException; it accepts only a cause.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime;

public class ChimeRestApiNetworkException extends ChimeRestApiException {

    public ChimeRestApiNetworkException(Throwable throwable) {
        super(throwable);
    }

}
