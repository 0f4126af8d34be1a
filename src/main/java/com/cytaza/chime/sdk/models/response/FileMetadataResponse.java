package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing the metadata response received for an uploaded file.
 */
public class FileMetadataResponse {
    @SerializedName("fileName")
    public String fileName;

    @SerializedName("mimeType")
    public String mimeType;

    /**
     * Reads as false when the key is absent.
     */
    @SerializedName("verified")
    public boolean verified;

    /**
     * An int, so it holds sizes up to 2,147,483,647 bytes.
     */
    @SerializedName("fileSize")
    public int fileSize;

    @SerializedName("rejectionReason")
    public String rejectionReason;
}
