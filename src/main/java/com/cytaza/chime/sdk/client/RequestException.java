/*
 * Checked exception carrying a message and optionally a cause, with nothing added beyond
 * Exception.
 */
package com.cytaza.chime.sdk.client;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
