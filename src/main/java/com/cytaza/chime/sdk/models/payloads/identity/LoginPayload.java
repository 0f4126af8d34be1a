/*
 * Request body for starting an identity sign-in, built from an email, client id and redirect URI.
 * The scope and preferred auth type are fixed by field initializers and never come from the
 * caller. AuthType lists the auth kinds, each with its wire string.
 */
package com.cytaza.chime.sdk.models.payloads.identity;

import com.google.gson.annotations.SerializedName;

public class LoginPayload {
    /**
     * Private final with an initializer, so every payload carries the same "identity.sso" scope.
     */
    @SerializedName("scope")
    private final String scope = "identity.sso";
    public final String email;
    @SerializedName("clientId")
    public final String clientId;
    public final String redirectUri;

    /**
     * Always verification code; the constructor never sets it.
     */
    @SerializedName("preferredType")
    public final AuthType preferredType = AuthType.VERIFICATION_CODE;

    public LoginPayload(String email, String clientId, String redirectUri) {
        this.email = email;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    public enum AuthType {
        @SerializedName("verificationCode")
        VERIFICATION_CODE("verificationCode"),
        @SerializedName("authenticationCode")
        AUTHENTICATION_CODE("authenticationCode"),
        @SerializedName("password")
        PASSWORD("password"),
        @SerializedName("unknown")
        UNKNOWN("unknown"),
        @SerializedName("unsupported")
        UNSUPPORTED("unsupported"),
        @SerializedName("blacklisted")
        BLACKLISTED("blacklisted");

        public final String value;

        AuthType(String value) {
            this.value = value;
        }

        /**
         * Matches against the constant name, ignoring case, not against the wire value: "password"
         * gives PASSWORD, but "verificationCode" gives null because the name is VERIFICATION_CODE.
         * Returns null when nothing matches, including for a null name.
         */
        public static AuthType forName(String name) {
            for (AuthType type : AuthType.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
