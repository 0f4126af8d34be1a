/*
 * Callback for a room contents request. onResponse hands the response to a new AsyncTask, since
 * each task can execute only once. Off the calling thread, the task writes the contents through
 * SyncUtils.updateRoomRecord and, when markFetched is set, clears the room row's _fetch_needed
 * column. onError only logs. The two-argument constructor defaults markFetched to true.
 */
package com.cytaza.chime.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.ChatRoom;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.utils.UriUtils;

/**
 * Processes room contents results from network
 */
public class RoomContentsResponseProcessor implements ChimeClient.ResponseCallback<TimestampedValue<ChatRoom>> {


    /**
     * Inner non-static class, so it reads roomId, context, markFetched and logger from the
     * enclosing processor.
     */
    private class AddContentsTask extends AsyncTask<Void, Void, Void> {
        private final TimestampedValue<ChatRoom> contents;

        private AddContentsTask(TimestampedValue<ChatRoom> roomContentTimestampedValue) {
            this.contents = roomContentTimestampedValue;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                final SyncUtils syncUtils = new SyncUtils(context);
                // The record update comes before the flag is cleared; if it throws, the catch
                // below skips the clear, so _fetch_needed stays set.
                syncUtils.updateRoomRecord(roomId, contents, markFetched);

                if (markFetched) {
                    final ContentResolver contentResolver = context.getContentResolver();
                    ContentValues cv = new ContentValues();
                    cv.put("_fetch_needed", 0);
                    // No selection is given, so the update applies to whatever rows the room URI
                    // for this id addresses.
                    contentResolver.update(UriUtils.getRoomUri(context, roomId),
                            cv,
                            null,
                            null);
                }

            } catch (PersistenceException|ChimeSDKException e) {
                logger.error("RoomContentsResponseProcessor", "Error adding room contents", e);
            }
            return null;
        }
    }

    private final String roomId;
    private final Context context;
    private final boolean markFetched;
    private final Logger2 logger = new Logger2();

    public RoomContentsResponseProcessor(Context context, String roomId) {
        this(context, roomId, true);
    }

    public RoomContentsResponseProcessor(Context context, String roomId, boolean markFetched) {
        this.context = context;
        this.roomId = roomId;
        this.markFetched = markFetched;
    }

    @Override
    public void onResponse(TimestampedValue<ChatRoom> response) {
        AddContentsTask task = new AddContentsTask(response);
        task.execute();
    }

    @Override
    public void onError(Exception ex) {
        // The failure is only logged; nothing is retried and no flag is changed.
        logger.error("RoomContentsResponseProcessor", "Error fetching rooms", ex);
    }
}
