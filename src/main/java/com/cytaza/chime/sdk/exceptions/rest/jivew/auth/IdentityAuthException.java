/*
 * Checked exception that carries an optional Code next to its message and cause. Every constructor
 * ends in the (String, Code, Throwable) one, which sets the message and cause and stores the code.
 * Code.forValue maps a result string to a constant by its value, ignoring case.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew.auth;

/**
 * Exceptions related to Identity Auth.
 */
public class IdentityAuthException extends Exception {

    /**
     * Null when the exception is built from only a message or only a throwable.
     */
    public final Code code;

    /**
     * Enumerates the known error codes for auth exceptions.
     */
    public enum Code {

        MISSING_EMAIL("loginSupport.missing_email"),
        INVALID_EMAIL_FORMAT("loginSupport.invalid_email_format"),
        INVALID_CLIENT_APP("loginSupport.invalid_client_app"),
        UNSUPPORTED_AUTH_TYPE("loginSupport.unsupported_auth_type"),
        ;

        public final String value;

        Code(String value) {
            this.value = value;
        }

        /**
         * Compares the input with each constant's value; equalsIgnoreCase is false for null, so
         * null or unknown input returns null.
         */
        public static Code forValue(String result) {
            for (Code code : Code.values()) {
                if (code.value.equalsIgnoreCase(result)) {
                    return code;
                }
            }
            return null;
        }
    }

    public IdentityAuthException(String message) {
        this(message, null, null);
    }

    public IdentityAuthException(Throwable throwable) {
        // The cast selects the (String, Code, Throwable) constructor, because with null arguments
        // the call would also fit the (Code, String, Throwable) one and would be ambiguous.
        this((String) null, null, throwable);
    }

    public IdentityAuthException(Code code, String message, Throwable throwable) {
        // Prefixes the message with the constant name, so MISSING_EMAIL with "x" gives
        // "MISSING_EMAIL: x"; a null code gives "null: x".
        this(code + ": " + message, code, throwable);
    }

    public IdentityAuthException(String message, Code code, Throwable throwable) {
        super(message, throwable);
        this.code = code;
    }

}
