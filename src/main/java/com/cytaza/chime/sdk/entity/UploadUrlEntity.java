package com.cytaza.chime.sdk.entity;

import java.net.URL;

/**
 * Where and until when a file may be uploaded: the upload URL, the server-side file path, the
 * expiration time from the backend and the content type the upload must use.
 */
public class UploadUrlEntity {

    public final URL url;
    public final String filePath;
    public final long expiration;
    public final String mimeType;

    public UploadUrlEntity(final URL url, final String filePath, final long expiration, final String mimeType) {
        this.url = url;
        this.filePath = filePath;
        this.expiration = expiration;
        this.mimeType = mimeType;
    }
}
