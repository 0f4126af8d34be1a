package com.cytaza.chime.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;

import com.android.ex.chips.RecipientEditTextView;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sync.SyncUtils;

/**
 * Helpers for group rooms: joining a public group and the participant limit.
 */
public class GroupUtils {

  /**
   * Stores the public group and its participants locally, marked with JOIN_ROOM, and requests the
   * conversation sync, which joins it on the server and then clears the flag. Returns the room's
   * local id, or an empty string when the room could not be stored.
   */
  public static String joinPublicGroup(Activity activity, RoomDetails room) {
    SyncUtils syncUtils = new SyncUtils(activity);
    ContentValues values = syncUtils.roomToValues(room);
    values.put("_rlocal", ConversationUris.RoomUpdateFlag.JOIN_ROOM.getValue());
    Uri roomUri = activity.getContentResolver().insert(new ConversationUris(activity).getRoomsUri(), values);
    if (roomUri == null) {
      return "";
    }
    // a room without participant rows is not among the rooms the conversation screen reads
    try {
      syncUtils.insertParticipants(room.externalId, room.participants);
    } catch (ChimeSDKException | PersistenceException e) {
      activity.getContentResolver().delete(roomUri, null, null);
      return "";
    }
    SyncManager.getInstance(activity).requestUpload();
    return roomUri.getLastPathSegment();
  }

  /**
   * True when one more participant would go over the limit. The count is the existing
   * participants, the chips in the field and, when includeCurrentUser is set, the current user, who
   * is not among the existing participants then.
   */
  public static boolean hasExceededLimit(RecipientEditTextView recipients, int existingCount,
      boolean includeCurrentUser, int limit) {
    int count = existingCount + recipients.getSelectedRecipients().size() + (includeCurrentUser ? 1 : 0);
    return count >= limit;
  }
}
