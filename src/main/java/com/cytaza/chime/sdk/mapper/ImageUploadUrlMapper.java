/*
 * Builds a MediaInfo from an image upload URL response. url is the parsed body.url, mimeType is a
 * string derived from the display or upload URL, and timestamp is body.expires. The result is
 * wrapped with the server's response ts as createdAt. A url that java.net.URL cannot parse becomes
 * a ChimeSDKRequestFailedException.
 */
package com.cytaza.chime.sdk.mapper;

import com.google.common.base.Strings;
import com.cytaza.chime.sdk.entity.MediaInfo;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestFailedException;
import com.cytaza.chime.sdk.models.response.ImageUploadUrlResponse;

import java.net.MalformedURLException;
import java.net.URL;

public class ImageUploadUrlMapper {

    /**
     * mimeType is filled from displayUrl. When Strings.isNullOrEmpty(displayUrl) is true, it falls back to url with
     * any query part cut off.
     */
    public static TimestampedValue<MediaInfo> toImageUploadUrl(ImageUploadUrlResponse imageUploadUrlResponse) throws ChimeSDKRequestFailedException {
        MediaInfo imageUploadUrl = new MediaInfo();
        try {
            // The URL is parsed first, so a malformed url throws before any other field is filled.
            imageUploadUrl.url = new URL(imageUploadUrlResponse.body.url);
            imageUploadUrl.mimeType = imageUploadUrlResponse.body.displayUrl;
            if (Strings.isNullOrEmpty(imageUploadUrl.mimeType)) {
                imageUploadUrl.mimeType = imageUploadUrlResponse.body.url;
                int questionMarkIndex = imageUploadUrl.mimeType.indexOf('?');
                if (questionMarkIndex != -1) {
                    imageUploadUrl.mimeType = imageUploadUrl.mimeType.substring(0, questionMarkIndex);
                }
            }
        } catch (MalformedURLException e) {
            throw new ChimeSDKRequestFailedException("Malformed URL received from backend", e);
        }

        // The expiry time from the body is stored in the timestamp field.
        imageUploadUrl.timestamp = imageUploadUrlResponse.body.expires;

        TimestampedValue<MediaInfo> mediaInfo = new TimestampedValue<>();
        // createdAt comes from the response's own ts rather than the local clock.
        mediaInfo.createdAt = imageUploadUrlResponse.ts;
        mediaInfo.value = imageUploadUrl;

        return mediaInfo;
    }
}
