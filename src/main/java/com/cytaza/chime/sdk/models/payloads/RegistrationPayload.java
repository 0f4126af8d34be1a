package com.cytaza.chime.sdk.models.payloads;

/**
 * Body of the register call. The device token may be null when no push token could be fetched.
 */
public class RegistrationPayload {
    private String accessToken;
    private String deviceToken;
    private String deviceId;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
