package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing the unsupported client response object in the chime service.
 */
public class UnsupportedClientResponse extends ChimeResponse {
    public UnsupportedClientResponseBody body;

    /**
     * Null when there is no body or its versions is null; otherwise read from versions.
     */
    public String getMinimumRequiredVersion() {
        if (body != null && body.versions != null) {
            return body.versions.minimumRequiredVersion;
        }
        return null;
    }

    public String getCurrentPublishedVersion() {
        if (body != null && body.versions != null) {
            return body.versions.currentPublishedVersion;
        }
        return null;
    }

    public static class UnsupportedClientResponseBody {
        public String advice;
        public UnsupportedClientResponseVersions versions;
    }

    /**
     * JSON keys differ from field names: minRequiredVersion and currentVersion.
     */
    public static class UnsupportedClientResponseVersions {
        @SerializedName("minRequiredVersion")
        public String minimumRequiredVersion;

        @SerializedName("currentVersion")
        public String currentPublishedVersion;
    }
}
