/*
 * Drives a CursorAdapter from a CursorLoader whose query comes entirely from the loader's Bundle.
 * onCreateLoader tells the listener that a load is starting and builds the loader. onLoadFinished
 * then swaps the new cursor into the adapter through bindCursor and tells the listener. On reset,
 * the adapter's cursor is cleared before the listener is told.
 */
package com.cytaza.chime.share;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CursorAdapter;

public class ShareTargetLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    public static interface ShareTargetListener {
        public void onCursorLoaded();
        public void onCursorReset();
        public void onLoadStarting();
    }

    private final CursorAdapter adapter;
    private final Context context;
    private final ShareTargetListener listener;

    public ShareTargetLoaderCallbacks(CursorAdapter adapter, Context context, ShareTargetListener listener) {
        this.adapter = adapter;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Without args there is no URI to query, so loader creation fails fast.
        if (args == null) {
            throw new IllegalArgumentException("Need to specify arguments");
        }
        // The listener is notified before the loader exists, so any loading UI appears before the
        // query runs.
        listener.onLoadStarting();
        Uri uri = args.getParcelable("SHARE_TARGET_URI");
        String selection = args.getString("SHARE_TARGET_SELECTION");
        String[] selectionArgs = args.getStringArray("SHARE_TARGET_SELECTION_ARGS");
        String sortOrder = args.getString("SHARE_TARGET_SORT_ORDER");

        // A null projection returns all columns; a missing URI key yields a null uri here.
        return new CursorLoader(context, uri, null, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        bindCursor(loader, data);
    }

    /**
     * Public so that a caller holding a cursor can bind it directly; the adapter is updated before
     * the listener hears of it.
     */
    public void bindCursor(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        listener.onCursorLoaded();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor reference so the loader can release the old cursor.
        adapter.swapCursor(null);
        listener.onCursorReset();
    }
}
