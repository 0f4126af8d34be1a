/*
 * Common parent of the REST API exceptions in this package, under ChimeSDKException; each
 * constructor passes its message, cause or both unchanged to the superclass.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime;

import com.cytaza.chime.sdk.exceptions.ChimeSDKException;

public class ChimeRestApiException extends ChimeSDKException {

    public ChimeRestApiException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public ChimeRestApiException(Throwable throwable) {
        super(throwable);
    }

    public ChimeRestApiException(String message) {
        super(message);
    }

}
