/*
 * Sets the OAuth error to ACCESS_DENIED and puts its name before the message; no cause is set.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew.auth;

public class IdentityOAuthAccessDeniedException extends IdentityOAuthErrorException {

    public IdentityOAuthAccessDeniedException(String message) {
        super(Error.ACCESS_DENIED + ": " + message, Error.ACCESS_DENIED, null);
    }

}
