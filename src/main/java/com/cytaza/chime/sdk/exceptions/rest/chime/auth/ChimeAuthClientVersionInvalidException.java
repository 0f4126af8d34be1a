/*
 * Auth exception that reports the minimum required and currently published client versions through
 * the VersionInfo getters. The payload constructor passes the payload to ChimeAuthException, casts
 * it to UnsupportedClientErrorResponsePayload and reads both versions from its versions map. The
 * no-argument constructor leaves both versions null, and so does a payload whose map is null.
 */
package com.cytaza.chime.sdk.exceptions.rest.chime.auth;

import com.cytaza.chime.common.version.VersionInfo;
import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.UnsupportedClientErrorResponsePayload;

import java.util.Map;

public class ChimeAuthClientVersionInvalidException extends ChimeAuthException implements VersionInfo {

    final String minimumRequiredVersion, currentPublishedVersion;

    public ChimeAuthClientVersionInvalidException() {
        minimumRequiredVersion = null;
        currentPublishedVersion = null;
    }

    public ChimeAuthClientVersionInvalidException(AuthErrorResponsePayload payload) {
        super(payload);
        // The cast throws ClassCastException for any other AuthErrorResponsePayload type, so
        // callers must pass an unsupported-client payload.
        UnsupportedClientErrorResponsePayload unsupportedPayload = (UnsupportedClientErrorResponsePayload)payload;
        if (unsupportedPayload.versions != null) {
            Map<String, String> versions = unsupportedPayload.versions;
            // Map.get gives null for an absent key, so a map that lacks either key leaves that
            // version null.
            minimumRequiredVersion = versions.get("minRequiredVersion");
            currentPublishedVersion = versions.get("currentVersion");
        } else {
            minimumRequiredVersion = null;
            currentPublishedVersion = null;
        }
    }


    @Override
    public String getCurrentPublishedVersion() {
        return currentPublishedVersion;
    }

    @Override
    public String getMinimumRequiredVersion() {
        return minimumRequiredVersion;
    }
}
