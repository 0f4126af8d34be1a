/*
 * Builds an UploadUrlEntity from the response's url, filePath, expirationTime and contentType. The
 * entity is wrapped in a TimestampedValue, and a url that java.net.URL cannot parse becomes a
 * ChimeSDKRequestFailedException.
 */
package com.cytaza.chime.sdk.mapper;

import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UploadUrlEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestFailedException;
import com.cytaza.chime.sdk.models.response.GenerateUploadUrlResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class UploadUrlMapper {
    public static TimestampedValue<UploadUrlEntity> toUploadUrl(GenerateUploadUrlResponse response) throws ChimeSDKRequestFailedException {
        try {
            // The URL is parsed while the constructor arguments are evaluated, so a malformed url
            // throws before any entity exists.
            UploadUrlEntity uploadUrlEntity = new UploadUrlEntity(new URL(response.url), response
                    .filePath, response.expirationTime, response.contentType);
            TimestampedValue<UploadUrlEntity> uploadUrl = new TimestampedValue<>();
            // Stamped with local time at mapping. The entity's own expiration is separate.
            uploadUrl.createdAt = new Date();
            uploadUrl.value = uploadUrlEntity;
            return uploadUrl;
        } catch (MalformedURLException e) {
            // This uses the same message text as DownloadUrlMapper and ImageUploadUrlMapper, so
            // callers cannot tell the three failures apart by message.
            throw new ChimeSDKRequestFailedException("Malformed URL received from backend", e);
        }
    }
}
