/*
 * Turns a download-URL response into a MediaUrl that holds the parsed URL and the response's
 * expirationTime. The result is wrapped in a TimestampedValue stamped with the local clock at
 * mapping time.
 */
package com.cytaza.chime.sdk.mapper;

import com.cytaza.chime.sdk.entity.MediaUrl;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestFailedException;
import com.cytaza.chime.sdk.models.response.GetDownloadUrlResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class DownloadUrlMapper {
    public static TimestampedValue<MediaUrl> toDownloadUrl(GetDownloadUrlResponse response) throws ChimeSDKRequestFailedException {
        try {
            MediaUrl downloadUrl = new MediaUrl(new URL(response.url), response.expirationTime);
            TimestampedValue<MediaUrl> downloadUrlTimestampedValue = new TimestampedValue<>();
            // Uses local time, not a server timestamp. The mappers that read response.ts differ
            // from this one in that respect.
            downloadUrlTimestampedValue.createdAt = new Date();
            downloadUrlTimestampedValue.value = downloadUrl;
            return downloadUrlTimestampedValue;
        } catch (MalformedURLException e) {
            // Rethrows the parse failure as the SDK's checked exception and keeps the
            // MalformedURLException as its cause.
            throw new ChimeSDKRequestFailedException("Malformed URL received from backend", e);
        }
    }
}
