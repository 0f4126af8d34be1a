/*
 * Request exception that also keeps a separate error text, which callers read through
 * getErrorFromService.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKServiceErrorException extends ChimeSDKRequestException {

    protected String errorFromService;

    public ChimeSDKServiceErrorException(final String message, final String errorResponse) {
        super(message);
        // The service's response is kept apart from the exception message and is not merged into
        // it.
        this.errorFromService = errorResponse;
    }

    public ChimeSDKServiceErrorException(final String message, final Throwable rootCause) {
        super(message, rootCause);
        // With a cause, the message itself is stored as the service error text, so
        // getErrorFromService returns the same string as getMessage.
        this.errorFromService = message;
    }

    public String getErrorFromService() {
        return errorFromService;
    }
}
