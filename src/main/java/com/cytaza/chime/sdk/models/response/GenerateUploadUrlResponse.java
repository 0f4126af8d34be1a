package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing the API response, which returns the URL which is later used to upload the
 * file.
 */
public class GenerateUploadUrlResponse {
    public String url;

    @SerializedName("contentType")
    public String contentType;

    /**
     * Zero when the key is absent, since the field is a primitive long.
     */
    @SerializedName("expirationTime")
    public long expirationTime;

    @SerializedName("filePath")
    public String filePath;
}
