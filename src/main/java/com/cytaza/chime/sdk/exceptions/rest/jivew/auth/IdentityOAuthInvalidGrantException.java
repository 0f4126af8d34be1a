/*
 * Sets the OAuth error to INVALID_GRANT and puts its name before the message; no cause is set.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew.auth;

public class IdentityOAuthInvalidGrantException extends IdentityOAuthErrorException {

    public IdentityOAuthInvalidGrantException(String message) {
        super(Error.INVALID_GRANT + ": " + message, Error.INVALID_GRANT, null);
    }

}
