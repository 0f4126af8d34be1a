/*
 * Builds the content URIs for attachment uploads and downloads under one authority, and defines
 * the numeric codes for upload errors, download status and upload status. The authority comes from
 * a string resource, with a fixed fallback, and is resolved once in the constructor. The base URIs
 * are then fixed, and per-transaction URIs are derived from the uploads URI on each call.
 */
package com.cytaza.chime.common.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.cytaza.chime.common.R;

public class AttachmentUris {
    private final String authority;
    private final Uri uploadsUri;
    private final Uri downloadsUri;

    public enum UploadError {
        UNKNOWN(0),
        MISSING_CONTENT_TYPE(1),
        BLACKLISTED_CONTENT_TYPE(2),
        NOT_WHITELISTED_CONTENT_TYPE(3),
        INVALID_FILE_NAME(4),
        GENERIC_ERROR(5),
        CONTENT_TYPE_MISMATCH(6),
        UNABLE_TO_STREAM(7);

        private final int value;

        private UploadError(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the constants; any code not listed, such as 9, maps to UNKNOWN rather
         * than throwing.
         */
        public static UploadError fromValue(final int value) {
            for (UploadError e : UploadError.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    public enum DownloadStatus {
        UNKNOWN(0),
        PENDING(1),
        RUNNING(2),
        /**
         * These codes are not sequential: FAILED is 16, COMPLETED 8 and PAUSED 4. fromValue
         * matches exact values only, so a combined value such as 12 (COMPLETED|PAUSED) returns
         * UNKNOWN.
         */
        FAILED(1 << 4),
        COMPLETED(1 << 3),
        PAUSED(1 << 2);

        private final int value;

        private DownloadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DownloadStatus fromValue(final int value) {
            for (DownloadStatus e : DownloadStatus.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    public enum UploadStatus {
        UNKNOWN(0),
        PENDING(1),
        RUNNING(2),
        FAILED(3),
        COMPLETED(4),
        CANCELED(5);

        private final int value;

        private UploadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlisted codes map to UNKNOWN (0); they are not rejected.
         */
        public static UploadStatus fromValue(final int value) {
            for (UploadStatus e : UploadStatus.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * A missing resource, or a missing R class, falls back to the hard-coded authority instead of
     * failing construction.
     */
    public AttachmentUris(final Context context) {
        String authority;
        try {
            authority = context.getString(R.string.chime_content_authority_attachments);
        } catch (NoClassDefFoundError | Resources.NotFoundException e) {
            authority = "com.cytaza.chime.attachments";
        }

        this.authority = authority;

        uploadsUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(this.authority)
                .path("uploads")
                .build();

        downloadsUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(this.authority)
                .path("downloads")
                .build();
    }

    public String getAuthority() {
        return authority;
    }

    public Uri getUploadsUri() {
        return uploadsUri;
    }

    public Uri getUploadUri(final String transactionId) {
        return uploadsUri.buildUpon()
                .appendPath(transactionId)
                .build();
    }

    public Uri getDownloadsUri() {
        return downloadsUri;
    }
}
