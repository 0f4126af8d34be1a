package com.cytaza.chime.sdk.exceptions.rest.jivew.auth;

/**
 * Exceptions related to OAuth.
 */
public class IdentityOAuthException extends Exception {

    /**
     * Initializes the exception with a message.
     *
     * @param message the message
     */
    public IdentityOAuthException(String message) {
        super(message);
    }

    /**
     * Initializes the exception with a message and throwable.
     *
     * @param message the message
     * @param throwable the throwable
     */
    public IdentityOAuthException(String message, Throwable throwable) {
        // The cause is passed to Exception, so getCause and stack traces show it.
        super(message, throwable);
    }

}
