/*
 * Response holding a download URL and its expiration time.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

public class GetDownloadUrlResponse {
    public String url;

    @SerializedName("expirationTime")
    public long expirationTime;
}
