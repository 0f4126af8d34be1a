/*
 * Fetches the file attachment permission set from ChimeService and copies its fields into
 * SharedPreferences in one batch. The client, preferences and logger are fixed at construction, so
 * one call to updateFileAttachmentConfig does the whole fetch and write. A failed fetch is logged
 * and leaves the stored values as they were.
 */
package com.cytaza.chime.auth.utils;

import android.content.SharedPreferences;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.entity.PermissionSet;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;

public class FileAttachmentConfigUpdater {
    private final ChimeService sdkClient;
    private final SharedPreferences preferences;
    private final Logger2 logger;

    public FileAttachmentConfigUpdater(final ChimeService sdkClient,
                                       final SharedPreferences preferences,
                                       final Logger2 logger) {
        this.sdkClient = sdkClient;
        this.preferences = preferences;
        this.logger = logger;
    }

    public void updateFileAttachmentConfig() {
        try {
            final TimestampedValue<PermissionSet> attConfig = sdkClient.getFileAttachmentConfig();
            // All three values go through one editor and a single apply. Either every key is
            // updated from this result, or, when the fetch throws, none is.
            preferences
                    .edit()
                    .putStringSet("file_attachment_blacklist", attConfig.value.allowed)
                    .putStringSet("file_attachment_whitelist", attConfig.value.denied)
                    .putLong("file_attachment_max_size", attConfig.value.version)
                    .apply();
        } catch (ChimeSDKException e) {
            // Only the message is logged; the exception itself is not passed to the logger.
            logger.error("FileAttachmentConfigUtils", "Failed to update file attachment config.");
        }
    }
}
