package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * Class representing the max file size and allowed mime types received for the file attachment
 * configurations.
 */
public class FileAttachmentConfigResponse {
    /**
     * Zero when the key is absent, since long is primitive.
     */
    @SerializedName("maxFileSize")
    public long maxFileSize;

    /**
     * Both sets stay null when their keys are absent.
     */
    @SerializedName("mimeTypeWhiteList")
    public Set<String> mimeTypeWhiteList;

    @SerializedName("mimeTypeBlackList")
    public Set<String> mimeTypeBlackList;
}
