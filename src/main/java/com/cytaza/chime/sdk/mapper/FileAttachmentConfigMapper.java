/*
 * Packs the mime-type black list, white list and maximum file size from the response into a
 * PermissionSet. The set is wrapped in a TimestampedValue stamped with the local clock at mapping
 * time.
 */
package com.cytaza.chime.sdk.mapper;

import com.cytaza.chime.sdk.entity.PermissionSet;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.models.response.FileAttachmentConfigResponse;

import java.util.Date;

public class FileAttachmentConfigMapper {

    public static TimestampedValue<PermissionSet> toFileAttachmentConfig(FileAttachmentConfigResponse response) {
        // The constructor takes these values by position: black list, then white list, then size.
        // Swapping the first two arguments would swap which list blocks and which allows.
        PermissionSet config = new PermissionSet(response.mimeTypeBlackList, response.mimeTypeWhiteList,
                response.maxFileSize);

        TimestampedValue<PermissionSet> fileAttachmentConfig = new TimestampedValue<>();
        fileAttachmentConfig.createdAt = new Date();
        fileAttachmentConfig.value = config;
        return fileAttachmentConfig;
    }
}
