/*
 * Cancels and removes the DownloadManager downloads recorded in the attachment downloads table. It
 * queries the rows whose download_manager_id is non-zero, reads those ids into a list, and passes
 * them all to DownloadManager.remove in one call.
 */
package com.cytaza.chime.common.store;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.database.Cursor;

import com.cytaza.chime.common.providers.AttachmentUris;
import com.google.common.primitives.Longs;

import java.util.List;

public class DownloadCleaner {

    private final AttachmentUris storage;
    private final ContentResolver resolver;
    private final DownloadManager downloadManager;

    public DownloadCleaner(AttachmentUris storage, ContentResolver resolver, DownloadManager downloadManager) {
        this.storage = storage;
        this.resolver = resolver;
        this.downloadManager = downloadManager;
    }

    public void removeDownloads() {
        final Cursor downloads = resolver.query(
                storage.getDownloadsUri(),
                new String[] { "download_manager_id" },
                "download_manager_id <> 0",
                null, null);
        // A null cursor means there are no rows to read, so nothing is removed.
        if (downloads != null) {
            List<Long> downloadIds = CursorUtils.getLongList(downloads, "download_manager_id");
            // Skipped for an empty list so that remove is never called without ids; the cursor is
            // closed in both cases.
            if (!downloadIds.isEmpty()) downloadManager.remove(Longs.toArray(downloadIds));
            downloads.close();
        }
    }
}
