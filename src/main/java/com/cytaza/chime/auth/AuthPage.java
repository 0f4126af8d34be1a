/*
 * The sign-in screens; each constant's ordinal is its pager position.
 */
package com.cytaza.chime.auth;

public enum AuthPage {
    EMAIL_ENTRY, AUTHORIZATION, CONFIRMATION, SINGLE_SIGN_ON
}
