/*
 * Mutable holder for a media URL, its MIME type and a timestamp.
 */
package com.cytaza.chime.sdk.entity;

import java.net.URL;
import java.util.Date;

public class MediaInfo {

    public URL url;
    public String mimeType;
    public Date timestamp;
}
