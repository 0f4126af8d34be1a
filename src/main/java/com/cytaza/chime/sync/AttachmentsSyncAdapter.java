/*
 * Uploads pending file attachments as an Android sync adapter. Each sync first checks backend
 * compatibility and the account credential. It then walks upload rows in PENDING or RUNNING state,
 * oldest first. For each row it reuses a saved upload URL or requests and stores a new one. It
 * then uploads the local content while a progress listener records byte counts and watches for
 * cancellation, and marks the row completed, failed or canceled. Every final state also rewrites
 * the linked message row and notifies observers of that room's messages. The service and uploader
 * fields must be set by the members injector before any sync runs.
 */
package com.cytaza.chime.sync;

import android.Manifest.permission;
import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.common.store.TimeUtils;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UploadUrlEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKInvalidAuthException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestForbiddenException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKResponseTimeoutException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestContentTypeBlacklistedException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestContentTypeMismatchException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestContentTypeMissingException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestContentTypeNotWhitelistedException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestInvalidFileNameException;
import com.cytaza.chime.sdk.util.ProgressListener;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.utils.UpdateCheckUtils;
import com.cytaza.chime.utils.UriUtils;

import java.io.IOException;
import java.net.URL;

/**
 * File upload synchronization
 */
public class AttachmentsSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "ChimeAttachmentsSyncAdapter";
    private final ContentResolver resolver;
    /**
     * Used for credentials, token invalidation, room id lookup and deleting local content once its
     * upload is done.
     */
    private final SyncUtils fileHelper;
    private final AttachmentUris attachmentUris;
    private final Logger2 logger;
    private final ConversationUris messageUris;
    /**
     * Asked at the start of every sync whether the backend is incompatible and whether the token
     * needs a refresh.
     */
    private final UpdateCheckUtils serverInfo;

    /**
     * Package-private and non-final so the members injector can assign it after construction; used
     * to request upload URLs.
     */
    ChimeService attachmentService;
    /**
     * Assigned by the members injector as well; streams the file to the upload URL and reports
     * progress.
     */
    UploadHelper uploader;

    /**
     * @see AbstractThreadedSyncAdapter#AbstractThreadedSyncAdapter(android.content.Context, boolean)
     */
    public AttachmentsSyncAdapter(Service service) {
        // Builds the real collaborators from the service and passes true as autoInitialize to the
        // protected constructor.
        this(service, true,
                new AttachmentUris(service),
                new ConversationUris(service),
                service.getContentResolver(),
                new SyncUtils(service),
                new Logger2(),
                UpdateCheckUtils.getInstance(service));
    }

    /**
     * @see AbstractThreadedSyncAdapter#AbstractThreadedSyncAdapter(android.content.Context, boolean)
     */
    protected AttachmentsSyncAdapter(Context context, boolean autoInitialize,
                                     AttachmentUris attachmentUris,
                                     ConversationUris messageUris,
                                     ContentResolver resolver,
                                     SyncUtils fileHelper, Logger2 logger,
                                     UpdateCheckUtils serverInfo) {
        // Every collaborator arrives as an argument, so a subclass can substitute its own; the two
        // injected fields are not set here.
        super(context, autoInitialize);
        this.attachmentUris = attachmentUris;
        this.messageUris = messageUris;
        this.resolver = resolver;
        this.fileHelper = fileHelper;
        this.logger = logger;
        this.serverInfo = serverInfo;
    }

    /**
     * Main file upload routine, called by the Android Framework.
     * <p/>
     * <p>Fetches file upload URLs for new files and uploads each record individually.</p>
     */
    @Override
    public void onPerformSync(Account account, Bundle extras,
                              String authority, ContentProviderClient provider,
                              SyncResult syncResult) {

        logger.debug(TAG, "Starting sync: " + extras);

        // An incompatible backend ends the sync before any upload, and the conflict counter in the
        // sync result records why.
        if (serverInfo.isUpdateNecessary2()) {
            syncResult.stats.numConflictDetectedExceptions++;
            logger.warning(TAG, "Incompatible backend version detected");
            return; // Abort the sync
        }

        // Invalidate the token when a refresh is required
        if (serverInfo.isTokenRefreshNecessary()) {
            // Invalidation happens before the credential lookup below, within the same sync.
            fileHelper.invalidateToken(account);
        }

        // A null credential skips the whole upload pass and counts an auth error instead.
        if (fileHelper.getCredential(account, syncResult) != null) {
            try {
                syncAttachments(syncResult);

                // Only reached when syncAttachments returns without throwing.
                SyncManager.getInstance(getContext()).requestUpload();

            } catch (ChimeSDKInvalidAuthException e) {
                // Both the invalid-auth case and the timeout case count an I/O error and
                // invalidate the token.
                syncResult.stats.numIoExceptions++;
                logger.warning(TAG, "Auth token is invalid (" + syncResult.stats.numIoExceptions + "), asking for refresh", e);
                fileHelper.invalidateToken(account);
            } catch (ChimeSDKResponseTimeoutException e) {
                syncResult.stats.numIoExceptions++;
                logger.warning(TAG, "Possible stale endpoints (" + syncResult.stats.numIoExceptions + "), asking for refresh", e);
                fileHelper.invalidateToken(account);
            } catch (ChimeSDKException e) {
                // Other SDK errors count an I/O error but keep the current token.
                syncResult.stats.numIoExceptions++;
                logger.warning(TAG, "Error syncing attachments (" + syncResult.stats.numIoExceptions + ")", e);
            } catch (PersistenceException e) {
                // Provider failures are recorded as a database error rather than an I/O error.
                syncResult.databaseError = true;
                logger.warning(TAG, "Error connecting to content provider", e);
            } catch (Exception e) {
                // Everything else, including an IOException such as a malformed saved URL, is also
                // recorded as a database error.
                syncResult.databaseError = true;
                logger.warning(TAG, "Unexpected exception", e);
            } finally {
                logger.debug(TAG, "Finished uploading");
            }
        } else {
            // No credential means nothing was attempted; only the auth counter changes.
            syncResult.stats.numAuthExceptions++;
            logger.error(TAG, "Auth token is not available");
        }

    }

    /**
     * Rows are processed in upload_created order. Problems inside a row are written to that row or
     * counted as skipped, and the loop moves on. An exception thrown outside the guarded calls
     * ends the whole pass. Examples are a provider failure or a saved URL that new URL cannot
     * parse.
     */
    private void syncAttachments(SyncResult syncResult)
            throws ChimeSDKException, PersistenceException, IOException {

        // Query uploads table for records that need fetched/updated Upload Urls
        Cursor records = resolver.query(attachmentUris.getUploadsUri(), null,
                "upload_state in ("
                        + AttachmentUris.UploadStatus.PENDING.getValue()
                        + ',' + AttachmentUris.UploadStatus.RUNNING.getValue() + ')',
                null, "upload_created");

        // The query can return null; in that case the pass ends with nothing done.
        if (records == null) {
            return;
        }

        try {
        // An empty result never enters the loop.
        if (records.moveToFirst()) {
            do {
                String contentUri = CursorUtils.getString(records, "upload_local_uri");

                String roomId = CursorUtils.getString(records, "upload_room_id");
                String messageId = CursorUtils.getString(records, "upload_message_id");
                String mimeType = CursorUtils.getString(records, "upload_type");
                String fileName = CursorUtils.getString(records, "upload_file_name");

                String rowId = CursorUtils.getString(records, "_id");

                String uploadPath = CursorUtils.getString(records, "upload_file_path");
                // A missing expiration becomes -1, which isUrlExpired always treats as expired
                // because -1 is not after the current time.
                long expiration = CursorUtils.getLong(records, "upload_url_expiration", -1);
                // A missing size becomes -1, and the validity check below skips the row.
                long totalBytes = CursorUtils.getLong(records, "upload_file_size", -1);
                // recordRoomId is used for URL saving, progress, completion, failure and cancel
                // notifications.
                String recordRoomId = Long.toString(fileHelper.getRoomId(roomId));

                String urlString = CursorUtils.getString(records, "upload_url");

                // Skip if some data is missing.
                if (totalBytes < 0 || Strings.isNullOrEmpty(contentUri)
                        || Strings.isNullOrEmpty(roomId)
                        || Strings.isNullOrEmpty(mimeType)
                        || Strings.isNullOrEmpty(fileName)) {
                    // A skipped row keeps its state, so later syncs find it again. A continue in
                    // this do-while jumps to moveToNext, so the following rows are still visited.
                    syncResult.stats.numSkippedEntries++;
                    logger.error(TAG, "Skipping invalid data: size[" + totalBytes + "], "
                            + "localUri[" + contentUri + ", "
                            + "room[" + roomId + "], "
                            + "type[" + mimeType + "], "
                            + "name [" + fileName + "]");
                    continue;
                }

                // Assigned by exactly one of the two branches below.
                URL url;
                // If there's no upload URL or it has expired, request a new one
                if (isUrlExpired(uploadPath, urlString, expiration)) {

                    // Get upload URL
                    TimestampedValue<UploadUrlEntity> uploadUrl;
                    try {
                        logger.debug(TAG, "Generating upload URL for " + fileName + '(' + mimeType + ')');
                        // The returned entity carries the url, filePath, mimeType and expiration
                        // that saveUploadUrl stores.
                        uploadUrl = attachmentService.requestUploadUrl(roomId, fileName);
                    } catch (ChimeSDKException e) {
                        logger.warning(TAG, "Failed to get a file upload URL. "
                                + "File name: " + fileName
                                + ", mime type: " + mimeType, e);
                        // A failed URL request marks the row FAILED with a reason derived from the
                        // exception, and the loop goes on to the next row.
                        markFailed(rowId, recordRoomId, messageId, e);
                        continue;
                    }

                    // Saving also moves the row to RUNNING and stores the expiration, so a later
                    // sync can reuse this URL until it expires.
                    if (!saveUploadUrl(uploadUrl.value, rowId, recordRoomId)) {
                        // Skip the record if it could not be updated.
                        logger.error(TAG, "Failed to update the record: " + rowId);
                        syncResult.stats.numSkippedEntries++;
                        continue;
                    }

                    // The server-issued path and mime type replace the row's values for the upload
                    // and for the completion update.
                    uploadPath = uploadUrl.value.filePath;
                    url = uploadUrl.value.url;
                    mimeType = uploadUrl.value.mimeType;

                } else {
                    // Parse previously saved upload URL string into a URL object
                    url = new URL(urlString);
                }

                Uri fileUri = Uri.parse(contentUri);
                // Only URIs that UriUtils reports as file URIs are checked against
                // READ_EXTERNAL_STORAGE.
                if (UriUtils.isFileUri(fileUri) && ContextCompat.checkSelfPermission(getContext(), permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    logger.warning(TAG, "Lost file read permission for " + contentUri);
                    // The row keeps its state when skipped here, so it is tried again on the next
                    // sync.
                    syncResult.stats.numSkippedEntries++;
                    continue;
                }

                // PerformUpload, update progress into database
                try {
                    logger.debug(TAG, "Uploading from " + contentUri + '(' + mimeType + ")"
                            + " to " + url);
                    // A cancel raised by the progress listener is handled below as a
                    // ChimeSDKException whose root cause is InterruptedException.
                    uploader.uploadWithProgress(fileUri, url, mimeType, totalBytes,
                            new UploadProgressListener(rowId, recordRoomId));
                    logger.debug(TAG, "Upload completed");

                    // A failed completion update is only logged; the local content is still
                    // deleted below.
                    if (!markCompleted(rowId, recordRoomId, messageId, uploadPath, fileName, totalBytes)) {
                        logger.warning(TAG, "Failed to update the record upon upload completion");
                    }

                    // Runs only after a successful upload, whether or not the completion update
                    // changed a row.
                    fileHelper.deleteContentUri(contentUri);

                } catch (ChimeSDKRequestForbiddenException e) {
                    // Forbidden uploads are logged with the remote path and marked FAILED.
                    logger.warning(TAG, "Upload of " + uploadPath + " was rejected.", e);
                    markFailed(rowId, recordRoomId, messageId, e);
                } catch (ChimeSDKException e) {
                    logger.warning(TAG, "Upload of " + contentUri + " was unsuccessful", e);
                    // Checking the root cause finds the InterruptedException however many layers
                    // wrap it.
                    if (Throwables.getRootCause(e) instanceof InterruptedException) {
                        markCanceled(rowId, recordRoomId, messageId);
                    } else {
                        markFailed(rowId, recordRoomId, messageId, e);
                    }
                } catch (OutOfMemoryError e) {
                    logger.warning(TAG, "Insufficient memory uploading " + contentUri, e);
                    // The error is wrapped so markFailed can accept it; setRejectionReason records
                    // UNABLE_TO_STREAM when the exception's direct cause is an OutOfMemoryError.
                    markFailed(rowId, recordRoomId, messageId, new ChimeSDKException(e));
                }
            } while (records.moveToNext());
        }
        } finally {
            // Closed on every exit, including when an exception leaves the loop.
            records.close();
        }
    }

    /**
     * The remote path, name and size are forwarded so the message row receives the uploaded file's
     * details.
     */
    private boolean markCompleted(String rowId, String roomId,
                                  String messageId,
                                  String remoteFilePath, String remoteFileName,
                                  long totalBytes) {
        return setUploadStateWithFile(rowId, roomId,
                AttachmentUris.UploadStatus.COMPLETED,
                messageId, remoteFilePath, remoteFileName, totalBytes);
    }

    /**
     * No exception is passed, so the rejection reason written for a cancel is UNKNOWN.
     */
    private boolean markCanceled(String rowId, String roomId, String messageId) {
        return setUploadState(rowId, roomId,
                AttachmentUris.UploadStatus.CANCELED, messageId);
    }

    private boolean markFailed(String rowId, String roomId, String messageId, ChimeSDKException e) {
        return setUploadStateWithError(rowId, roomId,
                AttachmentUris.UploadStatus.FAILED, messageId, e);
    }

    /**
     * The -1 size and null path and name are never written, because only COMPLETED writes file
     * details.
     */
    private boolean setUploadState(String rowId, String roomId,
                                   AttachmentUris.UploadStatus newState,
                                   String messageId) {
        return updateUploadRecord(rowId, roomId, newState, messageId,
                null, null, -1, null);
    }

    private boolean setUploadStateWithError(String rowId, String roomId,
                                            AttachmentUris.UploadStatus newState, String messageId,
                                            ChimeSDKException e) {
        return updateUploadRecord(rowId, roomId, newState, messageId,
                null, null, -1, e);
    }

    /**
     * The row and room parameters are named differently here but carry the same values as in the
     * other helpers.
     */
    private boolean setUploadStateWithFile(String roomRowId, String roomIdentifier,
                                           AttachmentUris.UploadStatus newState, String messageId, String remoteFilePath,
                                           String remoteFileName, long totalBytes) {
        return updateUploadRecord(roomRowId, roomIdentifier, newState,
                messageId, remoteFilePath, remoteFileName, totalBytes, null);
    }

    /**
     * Returns true only when exactly one upload row changed. The message update, URL clearing and
     * change notification all run only in that case.
     */
    private boolean updateUploadRecord(String rowId, String roomId,
                                       AttachmentUris.UploadStatus newState, String messageId,
                                       String remoteFilePath,
                                       String remoteFileName, long totalBytes, ChimeSDKException e) {
        boolean updated;
        ContentValues values = new ContentValues();

        // Update upload status
        values.put("upload_state", newState.getValue());

        // Every state other than COMPLETED resets progress to 0. COMPLETED keeps the last count
        // the progress listener wrote.
        if (newState != AttachmentUris.UploadStatus.COMPLETED) {
            values.put("uploaded_byte_count", 0);
        }

        // A reason is written for every state; with a null exception, as for COMPLETED and
        // CANCELED, it is UNKNOWN.
        setRejectionReason(e, values);

        int updateCount = resolver.update(attachmentUris.getUploadUri(rowId), values, null, null);
        updated = updateCount == 1;

        // Update message status
        if (updated) {
            // The same ContentValues is reused for the message row, so the upload columns must be
            // cleared first.
            values.clear();

            // Every caller passes one of these three states.
            switch (newState) {
                case COMPLETED:
                    values.put("file_name", remoteFileName);
                    values.put("file_path", remoteFilePath);
                    values.put("file_size", totalBytes);
                    values.put("_mlocal", true);
                    values.put("_send_state",
                            ConversationUris.MessageSendStatus.PENDING.getValue());

                    // The message timestamp is set to the completion time.
                    values.put("time_stamp", TimeUtils.now());

                    break;
                case FAILED:
                    // A failed upload puts the message into the ERROR send state.
                    values.put("_mlocal", false);
                    values.put("_send_state",
                            ConversationUris.MessageSendStatus.ERROR.getValue());
                    break;
                case CANCELED:
                    // Unlike FAILED, a cancel leaves the message in the PENDING send state.
                    values.put("_mlocal", false);
                    values.put("_send_state",
                            ConversationUris.MessageSendStatus.PENDING.getValue());
                    break;
            }

            // The result of this update is not checked; the return value reflects only the upload
            // row.
            resolver.update(messageUris.getMessageUri(messageId), values, null, null);

            if (newState != AttachmentUris.UploadStatus.COMPLETED) {
                // Failed and canceled rows lose their URL, and a null URL makes isUrlExpired
                // request a new one if the row is processed again.
                clearUploadUrl(rowId);
            }

            // Notify UI about changes
            resolver.notifyChange(messageUris.getRoomMessagesUri(roomId), null);
        }

        return updated;
    }

    /**
     * The checks are tried in order and the first match wins. A null exception keeps UNKNOWN. An
     * exception matching none of the checks becomes UNABLE_TO_STREAM if its direct cause is an
     * OutOfMemoryError, otherwise GENERIC_ERROR.
     */
    private void setRejectionReason(ChimeSDKException e, ContentValues values) {
        AttachmentUris.UploadError error = AttachmentUris.UploadError.UNKNOWN;
        if (e instanceof JiveWRestContentTypeMissingException) {
            error = AttachmentUris.UploadError.MISSING_CONTENT_TYPE;
        } else if (e instanceof JiveWRestContentTypeMismatchException) {
            error = AttachmentUris.UploadError.CONTENT_TYPE_MISMATCH;
        } else if (e instanceof JiveWRestContentTypeBlacklistedException) {
            error = AttachmentUris.UploadError.BLACKLISTED_CONTENT_TYPE;
        } else if (e instanceof JiveWRestContentTypeNotWhitelistedException) {
            error = AttachmentUris.UploadError.NOT_WHITELISTED_CONTENT_TYPE;
        } else if (e instanceof JiveWRestInvalidFileNameException) {
            error = AttachmentUris.UploadError.INVALID_FILE_NAME;
        } else if (e != null) {
            error = e.getCause() instanceof OutOfMemoryError ? AttachmentUris.UploadError.UNABLE_TO_STREAM : AttachmentUris.UploadError.GENERIC_ERROR;
        }
        values.put("upload_rejection_reason", error.getValue());
    }

    private boolean isUrlExpired(String uploadPath, String urlString, long expiration) {
        // Any one condition is enough. For example, a valid URL and path with an expiration equal
        // to the current time still count as expired.
        return expiration <= System.currentTimeMillis() || Strings.isNullOrEmpty(urlString) || Strings.isNullOrEmpty(uploadPath);
    }

    private boolean saveUploadUrl(UploadUrlEntity uploadUrl, String rowId, String roomId) {
        boolean updated;

        ContentValues values = new ContentValues();
        // The URL is stored in external form so the next sync can rebuild it with new URL.
        values.put("upload_url", uploadUrl.url.toExternalForm());
        values.put("upload_url_expiration", uploadUrl.expiration);
        values.put("upload_file_path", uploadUrl.filePath);
        values.put("upload_type", uploadUrl.mimeType);
        // Storing a URL also promotes the row from PENDING to RUNNING.
        values.put("upload_state", AttachmentUris.UploadStatus.RUNNING.getValue());

        // True only when exactly one row was updated; only then are observers notified.
        updated = resolver.update(attachmentUris.getUploadUri(rowId), values, null, null) == 1;

        if (updated) {
            resolver.notifyChange(messageUris.getRoomMessagesUri(roomId), null);
        }

        return updated;
    }

    /**
     * Clears the URL and expiration but leaves upload_file_path; the missing URL alone is enough
     * for isUrlExpired.
     */
    private void clearUploadUrl(String rowId) {
        ContentValues values = new ContentValues();
        values.putNull("upload_url");
        values.putNull("upload_url_expiration");
        resolver.update(attachmentUris.getUploadUri(rowId), values, null, null);
    }


    /**
     * Saves file upload progress into database
     */
    private class UploadProgressListener implements ProgressListener {
        private final String recordId;
        private final String roomId;
        private long bytesUploaded = 0;

        public UploadProgressListener(String recordId, String roomId) {
            this.recordId = recordId;
            this.roomId = roomId;
        }

        @Override
        public void onProgress(long transferredBytesCount) throws InterruptedException {
            throwIfCanceled();

            ContentValues values = new ContentValues();
            // The count received from the uploader is stored unchanged, overwriting the previous
            // value.
            values.put("uploaded_byte_count", transferredBytesCount);
            resolver.update(attachmentUris.getUploadUri(recordId), values, null, null);

            // Notify UI about changes
            resolver.notifyChange(messageUris.getRoomMessagesUri(roomId), null);
        }

        /**
         * Reads the row again on every call, so a state change made while the upload runs is seen.
         * A null cursor or a missing row counts as not canceled.
         */
        private void throwIfCanceled() throws InterruptedException {
            Cursor cursor = resolver.query(attachmentUris.getUploadUri(recordId), null, null, null, null);
            if (cursor != null) {
                // Abort the upload if the user canceled it
                if (cursor.moveToFirst() &&
                        CursorUtils.getInt(cursor, "upload_state")
                                == AttachmentUris.UploadStatus.CANCELED.getValue()) {
                    // Closed here because the throw skips the close below.
                    cursor.close();
                    throw new InterruptedException("Upload was canceled");
                }
                cursor.close();
            }
        }
    }
}
