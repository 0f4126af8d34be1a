package com.cytaza.chime.sdk.exceptions.rest.jivew.auth;

/**
 * Class related to the error response of an OAuth request.
 */
public class IdentityOAuthErrorException extends IdentityOAuthException {

    /**
     * The set of errors for OAuth.
     */
    public enum Error {

        ACCESS_DENIED,
        INVALID_CLIENT,
        INVALID_GRANT,
        INVALID_REQUEST,
        INVALID_SCOPE,
        SERVER_ERROR,
        TEMPORARILY_UNAVAILABLE,
        UNAUTHORIZED_CLIENT,
        UNSUPPORTED_GRANT_TYPE,
        UNSUPPORTED_RESPONSE_TYPE,
        UNSUPPORTED_TOKEN_TYPE,
        ;

        /**
         * Matches the constant name, ignoring case, so "invalid_grant" gives INVALID_GRANT.
         * Unknown or null names return null.
         */
        public static Error forName(String name) {
            for (Error error : Error.values()) {
                if (error.name().equalsIgnoreCase(name)) {
                    return error;
                }
            }
            return null;
        }
    }

    /**
     * The OAuth error that caused the exception.
     */
    public final Error error;

    /**
     * Initializes the exception with a cause.
     *
     * @param throwable the throwable.
     */
    public IdentityOAuthErrorException(Throwable throwable) {
        // The String cast selects the full-message constructor, since a bare null would be
        // ambiguous. Message and error stay null.
        this((String) null, null, throwable);
    }

    /**
     * Initializes the exception with an error and a message.
     *
     * @param error the error.
     * @param message the message.
     */
    public IdentityOAuthErrorException(Error error, String message) {
        // A null error or message is written as the text "null", e.g. "null: text" or
        // "INVALID_SCOPE: null".
        this(error + ": " + message, error, null);
    }

    /**
     * Initializes the exception with an error, a message and a cause.
     *
     * @param error the error.
     * @param message the message.
     * @param throwable the throwable.
     */
    public IdentityOAuthErrorException(Error error, String message, Throwable throwable) {
        // Same message form as the two-argument constructor, e.g. "SERVER_ERROR: timeout", with
        // the cause kept.
        this(error + ": " + message, error, throwable);
    }

    /**
     * Initializes the exception with a full message, an error and a cause.
     *
     * @param message the message.
     * @param error the error.
     * @param throwable the throwable.
     */
    public IdentityOAuthErrorException(String message, Error error, Throwable throwable) {
        // The message is stored exactly as given; only the other constructors add the error
        // prefix.
        super(message, throwable);
        this.error = error;
    }

}
