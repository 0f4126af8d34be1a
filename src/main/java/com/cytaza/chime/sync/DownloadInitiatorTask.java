/*
 * Runs one attachment download request off the main thread. doInBackground asks ChimeService for a
 * download URL, hands a request to the system DownloadManager, and records the returned id in the
 * downloads table. onPostExecute then calls back the target on the UI thread. Only the first
 * DownloadTarget passed in is read. Any earlier row for the same message is deleted before the new
 * one is inserted, and a change is signalled on the room's messages URI. If the URL lookup throws
 * ChimeSDKException, the task returns null and no callback runs.
 */
package com.cytaza.chime.sync;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.model.InteractionInfoModel;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.entity.MediaUrl;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;

/**
 * Background task that enqueues an attachment download with the system download manager and
 * records it in the downloads table with the state
 * {@link com.cytaza.chime.common.providers.AttachmentUris.DownloadStatus#PENDING}.
 */
public class DownloadInitiatorTask extends AsyncTask<DownloadTarget, Void, DownloadTarget> {

    private final DownloadManager downloadManager;
    /**
     * Supplies the download URL for an attachment path, together with an expiration that is saved
     * in the downloads row.
     */
    private final ChimeService urlProvider;
    private final Logger2 logger;
    private final Context context;
    private final ContentResolver contentResolver;
    /**
     * Source of the downloads table URI that is both cleared and written for each enqueue.
     */
    private final AttachmentUris uriProvider;
    /**
     * Source of the per-room messages URI that is notified after the downloads row changes.
     */
    private final ConversationUris roomUriProvider;

    public DownloadInitiatorTask(DownloadManager downloadManager, ChimeService urlProvider,
                                 Logger2 logger, Context context,
                                 ContentResolver contentResolver,
                                 AttachmentUris uriProvider,
                                 ConversationUris roomUriProvider) {
        this.downloadManager = downloadManager;
        this.urlProvider = urlProvider;
        this.logger = logger;
        this.context = context;
        this.contentResolver = contentResolver;
        this.uriProvider = uriProvider;
        this.roomUriProvider = roomUriProvider;
    }

    /**
     * Runs on a background thread; the target it returns, or null, is handed to onPostExecute.
     */
    @Override
    protected DownloadTarget doInBackground(DownloadTarget... attachments) {
        return enqueueDownload(attachments);
    }

    /**
     * Runs on the UI thread once enqueueDownload has returned.
     */
    @Override
    protected void onPostExecute(DownloadTarget downloadTarget) {
        onDownloadResult(downloadTarget);
    }

    /**
     * Returns the first target when the download is queued and recorded. Returns null when
     * attachments is null or the URL lookup throws ChimeSDKException. Targets after attachments[0]
     * are ignored.
     */
    protected DownloadTarget enqueueDownload(DownloadTarget... attachments) {
        DownloadTarget target = null;

        if (attachments != null) {
            target = attachments[0];
            InteractionInfoModel attachment = target.getAttachment();

            logger.debug("DownloadInitiatorTask", "Starting download of " + attachment.filePath);
            try {
                // Resolves the attachment's file path to a URL; its expiration is stored with the
                // row below.
                TimestampedValue<MediaUrl> mediaUrlTimestamp =
                        urlProvider.getDownloadUrl(attachment.filePath);
                String downloadUrl = mediaUrlTimestamp.value.url.toExternalForm();
                // The file goes to the app's external-files Downloads folder under the
                // attachment's file name. The request is titled with that name and shows a
                // notification that stays after completion.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                            attachment.fileName)
                    .setTitle(attachment.fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setMimeType(attachment.mediaType);
                // The id returned by enqueue is stored as download_manager_id, linking the row to
                // this DownloadManager entry.
                long downloadId = downloadManager.enqueue(request);

                ContentValues values = new ContentValues();
                values.put("download_url", downloadUrl);
                values.put("download_url_expiration", mediaUrlTimestamp.value.expiration);
                values.put("download_manager_id", downloadId);
                values.put("download_state",
                        AttachmentUris.DownloadStatus.PENDING.getValue());
                values.put("download_message_id", attachment.localMessageId);
                values.put("download_room_id", attachment.roomId);

                // Deleting by message id before inserting means a repeated download of the same
                // message leaves one row carrying the new id and URL.
                contentResolver.delete(uriProvider.getDownloadsUri(),
                        "download_message_id=?",
                        new String[]{attachment.localMessageId});
                contentResolver.insert(uriProvider.getDownloadsUri(), values);
                contentResolver.notifyChange(roomUriProvider.getRoomMessagesUri(attachment.roomId),
                        null);

                logger.debug("DownloadInitiatorTask", "Started download of " + attachment
                        .filePath);
            } catch (ChimeSDKException e) {
                // Clearing target makes onDownloadResult skip the callback.
                target = null;
                logger.error("DownloadInitiatorTask", "Failed to get download url for " +
                        attachment.filePath);
            }
        }

        return target;
    }

    /**
     * Only a non-null target, meaning a successful enqueue, is told that its download was queued.
     */
    protected void onDownloadResult(DownloadTarget target) {
        if (target != null) {
            target.onDownloadQueued();
        }
    }
}
