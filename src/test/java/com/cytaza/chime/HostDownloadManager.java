/*
 * Makes downloads in tests real and synchronous. enqueue records the request through the parent
 * shadow, fetches the URI into the destination file on the calling thread, sets the shadow's
 * status and sizes, and broadcasts completion before returning the id. query rebuilds each
 * matching row from that recorded request state.
 */
package com.cytaza.chime;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The host's download manager, the part Robolectric leaves out: each enqueued request's URI is
 * fetched to its destination file, as Android's download service does, then marked successful (or
 * failed) and ACTION_DOWNLOAD_COMPLETE is broadcast; queries answer with the columns of Android's
 * download provider (id, status, reason, local URI, sizes).
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // The parent assigns the id and keeps the request, which query later finds by this id
        // through getRequest.
        long id = super.enqueue(request);
        ShadowRequest download = Shadow.extract(request);
        // Only the destination URI's path is kept, so it is read as a local file path.
        File destination = new File(download.getDestination().getPath());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
            // Any code other than 200, such as 206 or 404, is treated as failure and goes to the
            // catch below.
            if (connection.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            // The result of mkdirs is ignored. If the directory cannot be made, Files.copy throws
            // an IOException and the download is marked failed.
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Both sizes take the finished file's length because the copy is complete here; a
            // 2048-byte body gives a total of 2048 and 2048 bytes so far.
            download.setTotalSize(destination.length());
            download.setBytesSoFar(destination.length());
            download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (java.io.IOException e) {
            download.setStatus(DownloadManager.STATUS_FAILED);
        }
        // The broadcast is sent on success and on failure alike, carrying the id that enqueue also
        // returns.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        // A fresh cursor is filled so that every row carries these seven columns in this order.
        MatrixCursor rows = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
        // The parent cursor is used only to pick which ids match the query's filter.
        Cursor found = super.query(query);
        // An empty match skips the loop and returns a cursor with columns but no rows.
        if (found.moveToFirst()) {
            do {
                ShadowRequest download = Shadow.extract(getRequest(found.getLong(found.getColumnIndex(DownloadManager.COLUMN_ID))));
                // The reason column is always 0, and the local URI column holds the request's
                // destination URI as given.
                rows.addRow(new Object[]{download.getId(), download.getStatus(), 0,
                        download.getDestination().toString(), download.getUri().toString(),
                        download.getTotalSize(), download.getBytesSoFar()});
            } while (found.moveToNext());
        }
        // The parent cursor is closed here; the caller owns the returned cursor and must close it.
        found.close();
        return rows;
    }
}
