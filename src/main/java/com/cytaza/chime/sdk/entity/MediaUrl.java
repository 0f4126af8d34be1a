package com.cytaza.chime.sdk.entity;

import java.net.URL;

public class MediaUrl {

    public final URL url;
    public final long expiration;

    /**
     * Neither argument is validated, so url may be null and expiration negative.
     */
    public MediaUrl(final URL url, final long expiration) {
        this.url = url;
        this.expiration = expiration;
    }
}
