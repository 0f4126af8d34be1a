package com.cytaza.chime.sdk.models.payloads.identity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to auth/login: the auth type for the email, the authorize URL (may be null) and whether
 * profile editing is locked.
 */
public class LoginResponsePayload {
    private LoginPayload.AuthType type;
    private String url;
    @SerializedName("fieldLock")
    private boolean fieldLock;

    public LoginPayload.AuthType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFieldLock() {
        return fieldLock;
    }
}
