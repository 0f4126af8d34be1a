/*
 * Static helpers that clear inbox rows through the conversation content provider and announce room
 * leaves and presence changes as in-process local broadcasts. Nothing is kept between calls: each
 * method builds its own resolver, URIs or intent from the given context. Receivers register with
 * LocalBroadcastManager for the ROOM_LEAVE and PRESENCE_UPDATE actions.
 */
package com.cytaza.chime.notifications;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.sdk.entity.PresenceEntity;

import java.util.Map;

public class BroadcastSender {

  public static void clearRooms(Context context) {
    ContentResolver contentResolver = context.getContentResolver();

    Uri inboxUri = new ConversationUris(context).getInboxUri();
    contentResolver.delete(inboxUri, null, null);
  }

  public static void clearRoom(Context context, String syncId) {
    ContentResolver contentResolver = context.getContentResolver();

    ConversationUris roomUris = new ConversationUris(context);
    Uri inboxUri = roomUris.getInboxUri();

    // Removes only the inbox rows whose room_id equals syncId, whereas clearRooms passes no
    // selection and so deletes every inbox row.
    contentResolver.delete(inboxUri, "room_id=?",
            new String[] { syncId });
  }

  public static void sendRoomLeave(Context context, long localRoomId) {
    Intent refreshIntent = new Intent("ROOM_LEAVE");
    refreshIntent.putExtra("ROOM_LOCAL_ID", localRoomId);
    LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
  }

  public static void sendPresenceUpdate(Context context, PresenceEntity presences) {
    Bundle presenceBundle = new Bundle();
    // Each presence goes into one Bundle under its map key, so receivers read the PRESENCE extra
    // and look up entries by those same keys.
    for (Map.Entry<String, PresenceEntity.Presence> presenceEntry : presences.presences.entrySet()) {
      presenceBundle.putParcelable(presenceEntry.getKey(), presenceEntry.getValue());
    }

    Intent refreshIntent = new Intent("PRESENCE_UPDATE");
    refreshIntent.putExtra("PRESENCE", presenceBundle);
    LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
  }
}
