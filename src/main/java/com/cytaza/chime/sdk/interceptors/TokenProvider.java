package com.cytaza.chime.sdk.interceptors;

/**
 * Supplies the token the authorization interceptor reads on every request.
 */
public interface TokenProvider {

    /**
     * This returns the token that the authorization interceptor will set in the
     * authorization header.
     *
     * @return Token
     */
    String getToken();

    void clear();
}
