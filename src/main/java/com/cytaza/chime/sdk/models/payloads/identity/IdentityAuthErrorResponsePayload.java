/*
 * Holds an identity auth error whose nested error carries a code, message, numeric status and
 * context; toString renders it as "status: message".
 */
package com.cytaza.chime.sdk.models.payloads.identity;

public class IdentityAuthErrorResponsePayload {
    public Error error;

    @Override
    public String toString() {
        return error.status + ": " + error.message;
    }

    public static class Error {
        public String code;
        public String message;
        public int status;
        public String context;
    }
}
