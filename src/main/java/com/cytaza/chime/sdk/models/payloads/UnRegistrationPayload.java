/*
 * Pairs a user id with a device id; both are final and set only by the constructor, without null
 * checks.
 */
package com.cytaza.chime.sdk.models.payloads;

/**
 * Body of the unregister call.
 */
public class UnRegistrationPayload {
    public final String userId;
    public final String deviceId;

    public UnRegistrationPayload(String userId, String deviceId) {
        this.userId = userId;
        this.deviceId = deviceId;
    }
}
