/*
 * Polls once a second for one room's downloads that are neither completed nor failed, asks the
 * Android DownloadManager for their progress, and copies the byte count, status, reason and local
 * URI back into each matching attachments row. After each pass that updated rows, it notifies
 * observers of the room's messages URI so message views can refresh. The loop ends when no
 * unfinished downloads remain, when either query yields a null cursor, when DownloadManager
 * returns no rows for the ids, or when the sleep is interrupted. Only the first room id passed to
 * execute is used.
 */
package com.cytaza.chime.sync;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.common.primitives.Longs;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.CursorUtils;

import java.util.List;

/**
 * An async task for monitoring the Android Download Manager downloads of a given room.
 */
public class DownloadMonitorTask extends AsyncTask<String, Void, Void> {

    private final ContentResolver contentResolver;
    private final DownloadManager downloadManager;
    private final AttachmentUris downloadUris;
    private final ConversationUris roomUris;
    private final Logger2 logger;

    /**
     * All collaborators come in through the constructor and the task keeps no other state, so a
     * fresh instance is needed for each run, since an AsyncTask can execute only once.
     */
    public DownloadMonitorTask(ContentResolver contentResolver,
                               DownloadManager downloadManager,
                               AttachmentUris downloadUris,
                               ConversationUris roomUris,
                               Logger2 logger) {
        this.contentResolver = contentResolver;
        this.downloadManager = downloadManager;
        this.downloadUris = downloadUris;
        this.roomUris = roomUris;
        this.logger = logger;
    }

    @Override
    protected Void doInBackground(String... roomIds) {
        // With a null argument array the task returns at once and nothing is monitored.
        if (roomIds != null) {
            String roomId = roomIds[0];
            logger.debug("DownloadMonitorTask", "Starting to monitor room " + roomId);

            boolean cancel = false;

            // COMPLETED and FAILED fill the two placeholders of "not in (?,?)", so each poll
            // selects only downloads still in progress; the arguments never change, so they are
            // built once outside the loop.
            String[] queryArgs = new String[]{
                    roomId,
                    Integer.toString(AttachmentUris.DownloadStatus.COMPLETED.getValue()),
                    Integer.toString(AttachmentUris.DownloadStatus.FAILED.getValue())
            };

            while (!cancel) {

                Cursor attachmentIds = contentResolver.query(
                        downloadUris.getDownloadsUri(),
                        null,
                        "download_room_id=? and download_state not in (?,?)",
                        queryArgs, null);

                if (attachmentIds != null) {
                    // The provider cursor is read into a list of DownloadManager ids and closed
                    // right away, so it is not held open during the DownloadManager query below.
                    List<Long> deleteableAttachment = CursorUtils.getLongList(attachmentIds, "download_manager_id");
                    attachmentIds.close();

                    // An empty list means every download of the room has finished or failed, so
                    // there is nothing left to track.
                    if (deleteableAttachment.isEmpty()) {
                        logger.debug("DownloadMonitorTask", "Nothing to watch, quitting");
                        cancel = true;
                    } else {

                        // Filtering by id returns only the listed downloads; for ids [12, 15], at
                        // most those two rows come back, and ids DownloadManager no longer knows
                        // are simply absent.
                        Cursor downloads = downloadManager.query(
                                new DownloadManager.Query()
                                        .setFilterById(Longs.toArray(deleteableAttachment)
                                        ));

                        if (downloads != null) {
                            if (downloads.moveToFirst()) {
                                // One ContentValues is reused for every row and cleared at the top
                                // of each pass, so each update carries only the current download's
                                // four values.
                                ContentValues values = new ContentValues();
                                do {
                                    values.clear();
                                    values.put("downloaded_byte_count",
                                            CursorUtils.getLong(downloads, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    values.put("download_state",
                                            CursorUtils.getInt(downloads, DownloadManager.COLUMN_STATUS));
                                    values.put("download_reason",
                                            CursorUtils.getInt(downloads, DownloadManager.COLUMN_REASON));
                                    values.put("download_local_uri",
                                            CursorUtils.getString(downloads, DownloadManager.COLUMN_LOCAL_URI));
                                    // The provider row is matched on download_manager_id using
                                    // DownloadManager's own COLUMN_ID, which is the link between
                                    // the two stores.
                                    contentResolver.update(downloadUris.getDownloadsUri(),
                                            values,
                                            "download_manager_id=?",
                                            new String[]{
                                                    CursorUtils.getString(downloads, DownloadManager.COLUMN_ID)
                                            });
                                    logger.debug("DownloadMonitorTask", "Updating " + values);
                                } while (downloads.moveToNext());
                                // Observers are notified once per poll, after all rows are
                                // written, rather than once per download.
                                contentResolver.notifyChange(roomUris.getRoomMessagesUri(roomId), null);
                            } else {
                                // None of the tracked ids exist in DownloadManager any more, so
                                // the provider rows would never change and polling stops.
                                logger.debug("DownloadMonitorTask", "Download manager is empty, quitting");
                                cancel = true;
                            }
                            downloads.close();
                        } else {
                            logger.debug("DownloadMonitorTask", "Null download manager cursor, quitting");
                            cancel = true;
                        }

                    }
                } else {
                    logger.debug("DownloadMonitorTask", "Null cursor, quitting");
                    cancel = true;
                }
                // wait a sec
                try {
                    // This sleep also runs after cancel has been set, so every exit path waits one
                    // more second before the loop condition is checked again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is treated as a request to stop, ending the loop after this
                    // pass.
                    logger.info("DownloadMonitorTask", "Sleep was interrupted, cancelling");
                    cancel = true;
                }
            }
            logger.debug("DownloadMonitorTask", "Stopped monitoring room " + roomId);
        }
        return null;
    }
}
