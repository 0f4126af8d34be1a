/*
 * Turns a picked file or content URI into an Attachment holding a display name, MIME type and byte
 * size, checks it against the user's blacklist, whitelist and size limit, and maps MIME types to
 * UI icon categories. checkAttachment drives the flow. createAttachment reads the name and size
 * from the file system or from the ContentResolver. resolveFileName adds a missing extension and
 * URL-decodes the name, and Attachment.validate then picks a ValidationResult. A Valid result goes
 * straight to AttachmentCallback.onAccepted; every other result shows an error dialog whose
 * dismissal calls onRejected.
 */
package com.cytaza.chime.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;
import com.cytaza.chime.R;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.CursorUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

import dagger.Lazy;

/**
 * Helper class to help create Attachment Wrapper Objects
 */
public class AttachmentHelper {

    /**
     * Dependencies are wrapped in Lazy so each is obtained only on its first get(); a file URI,
     * for example, never touches the ContentResolver.
     */
    private final Lazy<MimeTypeMap> mimeTypeMap;
    private final Lazy<ContentResolver> contentResolver;
    private final Lazy<Logger2> logger;

    /**
     * Lookups in these sets are whole-string matches, so a type with parameters appended, such as
     * a charset, is not found and falls through to GENERIC in getAttachmentType.
     */
    private final static Set<String> DOCUMENT_MIME_TYPES = ImmutableSet.of(
            "application/msword",
            "application/rtf",
            "application/vnd.oasis.opendocument.text",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    );

    private final static Set<String> SHEET_MIME_TYPES = ImmutableSet.of(
            "application/vnd.ms-excel",
            "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    );

    private final static Set<String> PRESENTATION_MIME_TYPES = ImmutableSet.of(
            "application/vnd.ms-powerpoint",
            "application/vnd.oasis.opendocument.presentation",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
    );

    private final static Set<String> ARCHIVE_MIME_TYPES = ImmutableSet.of(
            "application/zip",
            "application/x-zip",
            "application/x-tar",
            "application/x-tar-gz",
            "application/x-7z-compressed",
            "application/rar"
    );

    public AttachmentHelper(Lazy<MimeTypeMap> mimeTypeMap, Lazy<ContentResolver> contentResolver, Lazy<Logger2> logger) {
        this.mimeTypeMap = mimeTypeMap;

        this.contentResolver = contentResolver;

        this.logger = logger;
    }

    /**
     * Size stays -1 whenever the provider gives no cursor or no row, and Attachment.validate later
     * reports any size of 0 or less as SizeUnknown.
     */
    public Attachment createAttachment(String type, Uri uri) {
        String name;
        long size;
        // Default name built from the current time in milliseconds. It survives only for content
        // URIs whose query returns no cursor or no row, or when it is passed through as the
        // default to CursorUtils.getString.
        name = "chime-attach-" + System.currentTimeMillis();
        // For file URIs the name is the last path segment and the size comes straight from the
        // file; File.length() returns 0 for a missing file, which validate treats as an unknown
        // size.
        if (UriUtils.isFileUri(uri)) {
            name = uri.getLastPathSegment();
            File file = new File(uri.getPath());
            size = file.length();
        } else {
            // Only the display name and size columns are requested; array[0] and array[1] below
            // index into this projection, so the order matters.
            String[] array = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Cursor cursor = contentResolver.get().query(uri, array, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The current name and -1 are passed as defaults for the two columns.
                    name = CursorUtils.getString(cursor, array[0], name);
                    size = CursorUtils.getLong(cursor, array[1], -1);
                } else {
                    size = -1;
                }
                // Closed on both the row and no-row paths so the cursor is not held open.
                cursor.close();
            } else {
                size = -1;
            }
        }
        // The extension fix-up and decoding run for both branches, so file and content names get
        // the same treatment.
        name = resolveFileName(type, name);
        return new Attachment(name, type, size);
    }

    /**
     * Appends the extension MimeTypeMap knows for contentType only when the name has none, then
     * URL-decodes the result. Example: "report" with "application/pdf" becomes "report.pdf", while
     * "scan%20one.png" keeps its extension and decodes to "scan one.png". Decoding comes after the
     * extension test, so an encoded dot is not seen as an extension, and a "+" in a name decodes
     * to a space.
     */
    protected String resolveFileName(String contentType, String name) {
        MimeTypeMap typeMap = mimeTypeMap.get();
        String extension = typeMap.getExtensionFromMimeType(contentType);
        String fileName;
        if (Strings.isNullOrEmpty(Files.getFileExtension(name)) && !Strings.isNullOrEmpty(extension)) {
            fileName = name + "." + extension;
        } else {
            fileName = name;
        }
        try {
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Logged through the injected logger; fileName keeps the value built above.
            logger.get().wtf("AttachmentUtils", "UTF-8 unsupported, really?", e);
        } catch (IllegalArgumentException e) {
            // A malformed escape sequence cannot be decoded; the undecoded name is kept.
        }
        return fileName;
    }

    /**
     * Prefix test only; callers must pass a non-null type.
     */
    public static boolean isImageMimeType(String contentType) {
        return contentType.startsWith("image/");
    }

    /**
     * Checks run in a fixed order and the first match wins: the exact "application/pdf" first,
     * then the video/, image/ and text/ prefixes, then the four sets. Examples: "video/mp4" gives
     * VIDEO and "application/zip" gives ARCHIVE, while "application/octet-stream", null and "" all
     * give GENERIC.
     */
    public static AttachmentType getAttachmentType(String contentType) {
        AttachmentType type = AttachmentType.GENERIC;
        if (!Strings.isNullOrEmpty(contentType)) {
            if (contentType.equals("application/pdf")) {
                type = AttachmentType.PDF;
            } else if (contentType.startsWith("video/")) {
                type = AttachmentType.VIDEO;
            } else if (contentType.startsWith("image/")) {
                type = AttachmentType.IMAGE;
            } else if (contentType.startsWith("text/")) {
                type = AttachmentType.TEXT;
            } else if (DOCUMENT_MIME_TYPES.contains(contentType)) {
                type = AttachmentType.DOCUMENT;
            } else if (SHEET_MIME_TYPES.contains(contentType)) {
                type = AttachmentType.SHEET;
            } else if (PRESENTATION_MIME_TYPES.contains(contentType)) {
                type = AttachmentType.PRESENTATION;
            } else if (ARCHIVE_MIME_TYPES.contains(contentType)) {
                type = AttachmentType.ARCHIVE;
            }
        }
        return type;
    }

    /**
     * Creates an Attachment object for the given data and validates it. If the attachment
     * is accepted the callback is notified, otherwise a dialog that fails the upload is shown.
     *
     * @param intentType The type the intent reports the file is
     * @param data       The data uri to check
     * @param context    Used to launch the dialog if need be
     * @param prefs      Used to get the white list/blacklist information
     */
    public void checkAttachment(String intentType, Uri data, Context context, AppPreferences prefs, AttachmentCallback callback) {
        // The attachment is built with the type the intent reported, so blacklist and whitelist
        // checks run against that type rather than one read from the content.
        Attachment attachment = createAttachment(intentType, data);
        Set<String> blacklist = prefs.getFileAttachmentBlacklist();
        Set<String> whitelist = prefs.getFileAttachmentWhitelist();
        long maxFileSize = prefs.getFileAttachmentMaxSize();
        // -1 marks "no error". Only the Valid case leaves it unchanged, so no dialog appears for
        // an accepted attachment.
        int errorMessageResId = -1;
        // Each of the six ValidationResult values has a case, so every non-Valid result selects a
        // message.
        switch (attachment.validate(blacklist, whitelist, maxFileSize)) {
            case Valid:
                callback.onAccepted(attachment);
                break;
            case Blacklisted:
                errorMessageResId = R.string.file_upload_unable_content_type_black_listed;
                break;
            case NotWhitelisted:
                errorMessageResId = R.string.file_upload_unable_content_type_not_white_listed;
                break;
            case SizeUnknown:
                errorMessageResId = R.string.file_upload_unable_no_size;
                break;
            case SizeUnsupported:
                errorMessageResId = R.string.file_upload_unable_size_unsupported;
                break;
            case TooLarge:
                errorMessageResId = R.string.file_upload_unable_too_big;
                break;
        }

        // The close button has no click listener of its own. Closing the dialog in any way fires
        // the dismiss listener, which reports the rejection.
        if (errorMessageResId != -1) {
            //Show a dialog and do not allow the attachment if it can't be uploaded for the above reasons
            new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
                    .setTitle(R.string.file_upload_unable_title)
                    .setMessage(errorMessageResId)
                    .setPositiveButton(R.string.file_upload_warning_close, null)
                    .setOnDismissListener(new DismissListener(callback, attachment))
                    .create()
                    .show();
        }
    }

    /**
     * Receives the outcome of checkAttachment: onAccepted is called synchronously for a valid
     * attachment, and onRejected is called once the error dialog is dismissed.
     */
    public interface AttachmentCallback {
        void onAccepted(Attachment attachment);

        void onRejected(Attachment attachment);
    }

    /**
     * Holds the callback and the attachment so the rejection is reported when the dialog closes
     * rather than when it is shown.
     */
    private static class DismissListener implements DialogInterface.OnDismissListener {

        private final AttachmentCallback callback;
        private final Attachment attachment;

        public DismissListener(AttachmentCallback callback, Attachment attachment) {
            this.callback = callback;
            this.attachment = attachment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            callback.onRejected(attachment);
        }
    }

    /**
     * Immutable value built by createAttachment. size is -1 when unknown, and mimeType is the type
     * the caller supplied.
     */
    public static class Attachment {
        public final String name;
        public final String mimeType;
        public final long size;

        public Attachment(String name, String mimeType, long size) {
            this.name = name;
            this.mimeType = mimeType;
            this.size = size;
        }

        /**
         * Validates an attachment based on user defined settings.
         *
         * @param blacklist       A set of blacklisted content types
         * @param whitelist       A set of whitelisted content types
         * @param maxFileSizeSize The upper-bound value for file size; ignored if it is not positive.
         * @return The validation result based on the above settings.
         */
        public ValidationResult validate(Set<String> blacklist, Set<String> whitelist, long maxFileSizeSize) {
            // Checks are ordered and the first failure wins: size 0 or less gives SizeUnknown
            // before anything else. With maxFileSizeSize 1000000 and size 2500000 the result is
            // TooLarge even if the type is also blacklisted. A null blacklist or whitelist skips
            // that check, while an empty non-null whitelist rejects every type.
            ValidationResult result = ValidationResult.Valid;
            if (size <= 0) {
                result = ValidationResult.SizeUnknown;
            } else if (maxFileSizeSize > 0 && size > maxFileSizeSize) {
                result = ValidationResult.TooLarge;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && size >= Integer.MAX_VALUE) {
                result = ValidationResult.SizeUnsupported;
            } else if (blacklist != null && blacklist.contains(mimeType)) {
                result = ValidationResult.Blacklisted;
            } else if (whitelist != null && !whitelist.contains(mimeType)) {
                result = ValidationResult.NotWhitelisted;
            }
            return result;
        }

        public enum ValidationResult {
            Valid,
            TooLarge,
            SizeUnsupported,
            SizeUnknown,
            Blacklisted,
            NotWhitelisted
        }
    }

    /**
     * Represents an attachment type from the POV of the UI.
     */
    public enum AttachmentType {
        /**
         * Each constant pairs a 32dp icon with a 48dp one, returned by getIconResourceId and
         * getLargeIconResourceId; getAttachmentType chooses the constant.
         */
        VIDEO(R.drawable.ic_attachment_video_32dp, R.drawable.ic_attachment_video_48dp),
        IMAGE(R.drawable.ic_attachment_image_32dp, R.drawable.ic_attachment_image_48dp),
        PDF(R.drawable.ic_attachment_pdf_32dp, R.drawable.ic_attachment_pdf_48dp),
        ARCHIVE(R.drawable.ic_attachment_zip_32dp, R.drawable.ic_attachment_zip_48dp),
        TEXT(R.drawable.ic_attachment_text_32dp, R.drawable.ic_attachment_text_48dp),
        DOCUMENT(R.drawable.ic_attachment_document_32dp, R.drawable.ic_attachment_document_48dp),
        PRESENTATION(R.drawable.ic_attachment_presentation_32dp, R.drawable.ic_attachment_presentation_48dp),
        SHEET(R.drawable.ic_attachment_sheet_32dp, R.drawable.ic_attachment_sheet_48dp),
        /**
         * When none of the above fits the bill and/or no content type information is given
         * some sort of generic attachment icon must be displayed.
         */
        GENERIC(R.drawable.ic_attachment_32dp, R.drawable.ic_attachment_48dp);

        private final int iconResourceId;
        private final int largeIconResourceId;

        AttachmentType(int iconResourceId, int largeIconResourceId) {
            this.iconResourceId = iconResourceId;
            this.largeIconResourceId = largeIconResourceId;
        }

        public int getIconResourceId() {
            return iconResourceId;
        }

        public int getLargeIconResourceId() {
            return largeIconResourceId;
        }
    }
}
