package com.cytaza.chime.sdk.entity;

import java.net.URL;

public class MediaUrl {

    public final URL url;
    public final long size;

    /**
     * Neither argument is validated, so url may be null and size negative.
     */
    public MediaUrl(final URL url, final long size) {
        this.url = url;
        this.size = size;
    }
}
