/*
 * IdentityOAuthException subtype that carries only a message, with no OAuth error or cause.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew.auth;

public class IdentityOAuthEncryptionRequiredException extends IdentityOAuthException {

    public IdentityOAuthEncryptionRequiredException(String message) {
        super(message);
    }

}
