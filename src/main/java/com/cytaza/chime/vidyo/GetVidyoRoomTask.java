/*
 * Fetches a video room description through ChimeService off the main thread and reports the portal
 * base URL and room key to a listener. doInBackground takes the first params object, stores it in
 * a field and calls the service, turning a service exception into a null result. onPostExecute
 * runs on the main thread and reads that stored params object to reach the listener. It calls
 * onSuccess only when both strings are non-empty, and otherwise onError.
 */
package com.cytaza.chime.vidyo;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.base.Strings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.response.VidyoRoomResponse;

/**
 * An AsyncTask that retrieves a vidyo room description off the main thread
 */
public class GetVidyoRoomTask extends AsyncTask<GetVidyoRoomTask.GetVidyoRoomParams, Void, VidyoRoomResponse> {

    private ChimeService roomService;
    private Logger2 logger;

    /**
     * Written in doInBackground and read in onPostExecute, which is how the listener travels
     * between the two threads.
     */
    private GetVidyoRoomParams params;


    public GetVidyoRoomTask(Logger2 logger, ChimeService roomService) {
        this.logger = logger;
        this.roomService = roomService;
    }

    @Override
    protected VidyoRoomResponse doInBackground(GetVidyoRoomParams... p) {
        logger.debug("GetVidyoRoomTask", "doInBackground");

        VidyoRoomResponse room = null;
        // Only the first params object is used; any others are ignored.
        if (p != null && p.length > 0) {
            params = p[0];
            try {
                room = roomService.getVidyoRoom(p[0].roomId);
            } catch (ChimeSDKException e) {
                // Not rethrown: a null response makes onPostExecute report an error to the listener
                logger.error("GetVidyoRoomTask", "Failed to retrieve Vidyo Room Description", e);
            }
        }
        return room;
    }

    @Override
    protected void onPostExecute(VidyoRoomResponse room) {
        logger.debug("GetVidyoRoomTask", "onPostExecute");
        String portalUrl = null;
        String roomUrl = null;
        if (room != null) {
            // Only the scheme and host of the portal are used; path, query and fragment are dropped.
            final Uri portalUri = room.portal != null ? Uri.parse(room.portal) : null;
            if (portalUri != null) {
                portalUrl = portalUri.getScheme() + "://" + portalUri.getHost();
            }
            // The room key is passed to the listener as the room URL.
            roomUrl = room.roomKey;
        }

        // An empty or missing value on either side, including a failed fetch, leads to onError.
        if (!Strings.isNullOrEmpty(portalUrl) && !Strings.isNullOrEmpty(roomUrl)) {
            params.listener.onSuccess(portalUrl, roomUrl);
        } else {
            params.listener.onError();
        }
    }

    /**
     * Binds the room ID to the listener that receives that room's result.
     */
    public static class GetVidyoRoomParams {
        public final String roomId;
        public final VidyoRoomListener listener;

        public GetVidyoRoomParams(String roomId, VidyoRoomListener listener) {
            this.roomId = roomId;
            this.listener = listener;
        }
    }

    public interface VidyoRoomListener {
        public void onSuccess(String portalUrl, String roomUrl);

        public void onError();
    }
}
