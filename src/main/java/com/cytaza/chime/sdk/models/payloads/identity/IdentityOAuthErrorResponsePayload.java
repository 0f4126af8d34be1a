package com.cytaza.chime.sdk.models.payloads.identity;

/**
 * Error response body when the error occurs during Identity auth.
 */
public class IdentityOAuthErrorResponsePayload {
    public String error;
    public String errorDescription;
    public String code;
    public String context;

    @Override
    public String toString() {
        // Missing fields print as "null", so an empty payload gives "null: null".
        return error + ": " + errorDescription;
    }
}
