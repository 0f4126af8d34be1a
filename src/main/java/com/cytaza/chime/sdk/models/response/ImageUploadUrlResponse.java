package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Class representing the API response body, which will contain the URL to be used for uploading the file.
 */
public class ImageUploadUrlResponse extends ChimeResponse {
    public UploadUrlResponseBody body;

    public static class UploadUrlResponseBody {
        public String url;
        @SerializedName("displayUrl")
        public String displayUrl;
        /**
         * Parsed as a Date, unlike the long expirationTime of the other URL responses.
         */
        public Date expires;
    }

}
