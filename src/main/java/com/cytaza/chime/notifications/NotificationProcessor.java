/*
 * Turns incoming push intents into local database changes, or into sync requests when the push
 * lacks what a local update needs. processNotification reads the type and parses the actor, room
 * and interaction payloads into a NotificationData. It checks the required ids and then sends the
 * data to one handler per type. Each handler first asks requestSyncIfNeeded; a true result means a
 * sync on the user or room authority was queued and local work is skipped. Otherwise the handler
 * writes through SyncUtils and may clear inbox rows or refresh notifications. isForCurrentUser is
 * a separate gate that callers can apply to an intent before processing it.
 */
package com.cytaza.chime.notifications;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.AudioMessage;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.RoomRoleUpdate;
import com.cytaza.chime.sdk.entity.TextContent;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKPushPayloadMissingException;
import com.cytaza.chime.sync.SyncUtils;

public class NotificationProcessor {
  private static final String TAG = "NotificationProcessor";

  /**
   * Holds one parsed push. The ids can be set even when their payload objects are null, because a
   * missing-payload exception still yields the id.
   */
  private class NotificationData {
    String userId;
    String roomId;
    String interactionId;
    UserEntity actor;
    RoomDetails room;
    BaseMessage interaction;
    /**
     * True only when the silent extra parses as "true", ignoring case; an absent extra gives
     * false.
     */
    boolean silent;
  }

  private final Context appContext;
  private final Account account;
  private final ContentResolver contentResolver;
  private final RosterUris userUris;
  private final ConversationUris roomUris;
  private final SharedPreferences preferences;
  private final SyncUtils localStore;
  private final InboxNotifier syncTrigger;
  private final Logger2 logger;
  private final String currentUserId;
  private final String notificationsKey;
  private final boolean notificationsDefault;

  public NotificationProcessor(Context context) {
    appContext = context.getApplicationContext();
    syncTrigger = new InboxNotifier(context);
    localStore = new SyncUtils(appContext);
    roomUris = new ConversationUris(appContext);
    userUris = new RosterUris(appContext);
    contentResolver = context.getContentResolver();
    logger = new Logger2();

    AccountManager accountManager = AccountManager.get(context);
    account = AccountUtils.findAccount(context, accountManager);
    // Read once here; the handlers compare every push's user ids against this value.
    currentUserId = AccountUtils.readUserId(accountManager, account);

    notificationsKey = context.getString(R.string.settings_key_notifications_enabled);
    notificationsDefault = context.getResources().getBoolean(R.bool.notifications_enabled_default);
    // Mode 0 is Context.MODE_PRIVATE. The notifications toggle is read from these preferences,
    // falling back to the resource default.
    preferences = context.getSharedPreferences("ChimePreferences", 0);
  }

  public void processNotification(Intent intent) {
    NotificationType type = getNotificationType(intent);

    NotificationData data = parseNotification(intent);

    // ROOM_NOTIFY needs only a room id. Every other type, UNKNOWN included, needs non-empty
    // interaction, room and user ids, so an invalid UNKNOWN push is logged below as invalid, not
    // as unknown.
    if ((type == NotificationType.ROOM_NOTIFY) ? !Strings.isNullOrEmpty(data.roomId)
            : isValidNotification(data)) {
      switch (type) {
        case CHAT:
        case CHAT_ATTACH:
          handleChatMessage(data);
          break;
        case CHAT_INVITE:
        case CHAT_JOIN:
          handleInviteOrJoin(data);
          break;
        case CHAT_LEAVE:
        case CHAT_KICK:
          handleLeaveOrKick(data);
          break;
        case CHAT_MUTE:
          handleMute(data);
          break;
        case CHAT_UNMUTE:
          handleUnmute(data);
          break;
        case CHAT_SUBJECT_CHANGE:
          handleSubjectChange(data);
          break;
        case ROOM_NOTIFY:
          handleRoomNotify(data);
          break;
        case CHAT_ROLE:
          handleRoleChange(data);
          break;
        // Reached by UNKNOWN pushes that carry all three ids.
        default:
          logger.warning(TAG, "Unknown notification type " + type + " in intent "
                  + intent.getExtras());
          break;
      }
    } else {
      logger.warning(TAG, "Invalid notification intent " + intent.getExtras());
    }
  }

  /**
   * Handles room-notify messages by updating the participant list locally, or requests a sync
   * when the room details are missing.
   */
  private void handleRoomNotify(NotificationData data) {
    // Runs only for rooms already stored locally; a room-notify never creates a room.
    if (!isRoomNotStored(data)) {
      // A push without room details cannot supply a participant list, so it triggers a room sync
      // instead.
      boolean performedSync = requestSyncIfNeeded(data.room == null, false);
      if (!performedSync) {
        logger.debug(TAG, "Processing participant list update locally");
        try {
          localStore.applyRoomParticipants(data.room);
          String syncId = data.room.externalId;
          // Clears the inbox entry when the room is hidden or has no unread messages, then
          // refreshes the notifications so they drop it.
          if (localStore.isRoomHidden(roomUris.getRoomUri(syncId))
                  || localStore.getRoomUnreadCount(syncId) == 0) {
            BroadcastSender.clearRoom(appContext, syncId);
            triggerRefresh();
          }
        } catch (PersistenceException | ChimeSDKException e) {
          logger.warning(TAG, "Error replacing participants in room " + data.roomId, e);
        }
      }
    } else {
      logger.debug(TAG, "Ignoring room-notify for a missing room " + data.roomId);
    }
  }

  private void handleMute(NotificationData data) {
    handleMuteChange(data, true);
  }

  private void handleUnmute(NotificationData data) {
    handleMuteChange(data, false);
  }

  /**
   * When the push is about the current user, only the mute flag changes. For another user the
   * roster is replaced from data.room, so a missing room forces a sync. Example: another member is
   * muted and the push has no room, so roomPresenceRequired is true, isAlreadyHandled returns true
   * and a room sync is requested.
   */
  private void handleMuteChange(NotificationData data, boolean muted) {
    boolean muteApplied = currentUserId.equals(data.userId);

    boolean unknownUser = isUnknownActor(data);
    // An actor that is neither stored nor in the payload takes priority and leads to a user sync.
    if (!requestSyncIfNeeded(shouldSkipSync(data, !muteApplied), unknownUser)) {
      logger.debug(TAG, "Muting/unmuting locally");
      if (muteApplied) {
        // Locally apply the mute/unmute status of the current user
        localStore.setRoomMuted(data.roomId, muted);
      } else {
        // Locally replace the roster of the room
        try {
          localStore.applyRoomParticipants(data.room);
        } catch (PersistenceException | ChimeSDKException e) {
          logger.warning(TAG, "Error replacing participants in room " + data.roomId, e);
        }
      }
      updateInteractions(data);
    }
  }

  private void handleRoleChange(NotificationData data) {
    boolean roleChangeForCurrentUser = false;
    RoomRoleUpdate roleUpdate = null;
    if (data.interaction instanceof RoomRoleUpdate) {
      roleUpdate = (RoomRoleUpdate) data.interaction;
      // Only an update with exactly one role entry, for the current user, is applied as a role
      // change; any other update replaces the whole roster.
      if (roleUpdate.roles.size() == 1 && currentUserId.equals(roleUpdate.roles.get(0).userId)) {
        // This is just the current user's role change
        roleChangeForCurrentUser = true;
      }
    }

    boolean unknownUser = isUnknownActor(data);
    // Like handleMuteChange, a roster replacement needs data.room, so its absence forces a sync
    // unless the change is only the current user's role.
    if (!requestSyncIfNeeded(shouldSkipSync(data, !roleChangeForCurrentUser), unknownUser)) {
      logger.debug(TAG, "Changing role locally");
      if (roleChangeForCurrentUser) {
        // Locally apply the role change of the current user
        localStore.setMyGroupRole(data.roomId, roleUpdate.roles.get(0));
      } else {
        // Locally replace the roster of the room
        try {
          localStore.applyRoomParticipants(data.room);
        } catch (PersistenceException | ChimeSDKException e) {
          logger.warning(TAG, "Error replacing participants in room " + data.roomId, e);
        }
      }
      updateInteractions(data);
    }
  }

  /**
   * A true result is passed as the roomUpdated argument and so causes a room sync; it is true when
   * there is no interaction to store or when the room is missing.
   */
  private boolean shouldSkipSync(NotificationData data, boolean roomPresenceRequired) {
    return hasNoInteraction(data) || isAlreadyHandled(data, roomPresenceRequired);
  }

  private boolean hasNoInteraction(NotificationData data) {
    return data.interaction == null;
  }

  /**
   * True when the room is not in the local store, or when roomDoesntExistIsVital is set and the
   * push carried no room payload.
   */
  private boolean isAlreadyHandled(NotificationData data, boolean roomDoesntExistIsVital) {
    boolean roomDoesNotExist = data.room == null;
    return isRoomNotStored(data) || (roomDoesntExistIsVital && roomDoesNotExist);
  }

  private void handleSubjectChange(NotificationData data) {
    boolean unknownUser = isUnknownActor(data);
    if (!requestSyncIfNeeded(shouldSkipSync(data, false), unknownUser)) {
      logger.debug(TAG, "Processing chat subject change locally");
      updateRoomSubject(data);
    }
  }

  private void updateRoomSubject(NotificationData data) {
    try {
      // The cast assumes subject-change interactions parse as TextContent; any other type would
      // throw ClassCastException, which is not caught here.
      localStore.applySubjectChange((TextContent) data.interaction, data.roomId);
    } catch (OperationApplicationException | RemoteException e) {
      logger.warning(TAG, "Error occurred updating room " + data.roomId + " in the database", e);
    }
  }

  /**
   * Returns UNKNOWN for a missing or empty type extra, and fromType also returns UNKNOWN for
   * unmatched names.
   */
  protected NotificationType getNotificationType(Intent intent) {
    NotificationType type = NotificationType.UNKNOWN;
    String typeName = intent.getStringExtra("type");
    if (!Strings.isNullOrEmpty(typeName)) {
      try {
        type = NotificationType.fromType(typeName);
      } catch (IllegalArgumentException e) {
        logger.warning(TAG, "Unrecognized notification type " + typeName);
      }
    }
    return type;
  }

  private void handleInviteOrJoin(NotificationData data) {
    // Skips pushes whose interaction is already stored, so a repeated invite or join is not
    // applied twice.
    if (isInteractionNotStored(data)) {
      boolean unknownUser = isUnknownActor(data);
      if (!requestSyncIfNeeded(shouldSkipSync(data, true), unknownUser)) {
        logger.debug(TAG, "Processing chat invite/join locally");
        applyInTransaction(data);
      }
    }
  }

  private void handleLeaveOrKick(NotificationData data) {
    // For an AudioMessage interaction the leaving user's id is read from its transcript field;
    // otherwise the push's own user id is used.
    String leaveApplyingUserId =
            (data.interaction instanceof AudioMessage)
                    ? ((AudioMessage) data.interaction).transcript
                    : data.userId;

    boolean unknownUser = isUnknownActor(data);
    boolean roomSyncRequired = shouldSkipSync(data, false);

    if (!requestSyncIfNeeded(roomSyncRequired, unknownUser)) {
      // The current user's own leave removes the whole room instead of one participant.
      if (currentUserId.equals(leaveApplyingUserId)) {
        // Current user leaving: immediately close the room and then delete it
        handleOwnLeaveOrKick(data.roomId);
      } else {
        if (!requestSyncIfNeeded(roomSyncRequired, unknownUser)) {
          logger.debug(TAG, "Processing chat leave or kick locally");
          localStore.removeParticipant(leaveApplyingUserId, data.roomId);
          updateInteractions(data);
        }
      }
    }
  }

  private void handleOwnLeaveOrKick(String roomId) {
    logger.debug(TAG, "Processing own chat leave or kick for room " + roomId);
    // The local row id is looked up before deleteRoom, because the ROOM_LEAVE broadcast carries
    // the local id, not the external room id.
    long localId = localStore.getRoomId(roomId);
    BroadcastSender.sendRoomLeave(appContext, localId);
    localStore.deleteRoom(roomId);
  }

  private void handleChatMessage(NotificationData data) {
    // An interaction that is already stored only leads to an actor refresh in the else branch.
    if (isInteractionNotStored(data)) {
      // No notification for silent pushes or for the current user's own messages
      boolean shouldUpdateNotifications =
              preferences.getBoolean(notificationsKey, notificationsDefault) && !data.silent
                      && !data.userId.equals(currentUserId);
      if (shouldUpdateNotifications) {
        // Linked before the sync decision, so the message is tied to its room for notification
        // purposes even when a sync is requested below.
        localStore.linkMessageToRoom(data.interactionId, data.roomId);
      }
      // A missing interaction payload or an unknown room leads to a room sync instead of a local
      // insert.
      boolean shouldSkipSync = hasNoInteraction(data) || isRoomNotStored(data);
      if (!requestSyncIfNeeded(shouldSkipSync, isUnknownActor(data))) {
        logger.debug(TAG, "Inserting into the DB without sync");
        insertNotificationData(data, currentUserId);
        if (shouldUpdateNotifications) {
          // Only trigger UI refresh if the notification counter and inbox had to be updated
          triggerRefresh();
        }
      }
    } else {
      // Duplicate deliveries can still carry a newer actor profile, so only that is applied.
      updateUserIfNewer(data, currentUserId);
    }
  }

  private void updateUserIfNewer(NotificationData data, String currentUserId) {
    if (data.actor != null) {
      UserEntity storedUser = localStore.getUser(data.actor.externalId);

      // Only users already stored are updated. An actor without updatedAt never wins, and a
      // stored user without one always loses to a dated actor.
      boolean receivedUserIsNewer =
              (storedUser != null)
                      && (data.actor.updatedAt != null)
                      && ((storedUser.updatedAt == null)
                              || (data.actor.updatedAt.after(storedUser.updatedAt)));

      if (receivedUserIsNewer) {
        try {
          localStore.insertUsers(ImmutableList.of(data.actor), currentUserId);
          // Participant observers are notified on the room's local id so that views showing the
          // updated user reload.
          long local_id = localStore.getRoomId(data.roomId);
          contentResolver.notifyChange(roomUris.getRoomParticipantsUri(Long.toString(local_id)),
                  null);
        } catch (PersistenceException e) {
          logger.warning(TAG, "Error occurred updating user " + data.userId + " in the database", e);
        }
      }
    }
  }

  private boolean isUnknownActor(NotificationData data) {
    // True only when the user is absent locally and the push gave no actor to insert, so only a
    // sync can supply them.
    return isUserNotStored(data) && (data.actor == null);
  }

  protected boolean isValidNotification(NotificationData data) {
    // Any null or empty id fails the check.
    return !Strings.isNullOrEmpty(data.interactionId) && !Strings.isNullOrEmpty(data.roomId)
            && !Strings.isNullOrEmpty(data.userId);
  }

  private void triggerRefresh() {
    syncTrigger.updateNotifications();
  }

  private void insertNotificationData(NotificationData data, String currentUserId) {
    // A failed user insert is logged and the message is still stored.
    if (data.actor != null) {
      try {
        localStore.insertUsers(ImmutableList.of(data.actor), currentUserId);
      } catch (PersistenceException e) {
        logger.warning(TAG, "Error occurred adding user " + data.userId + " to the database", e);
      }
    }
    if (data.room != null) {
      // With room details present, the interaction is set as the room's parent, and the room and
      // the message are written together with one connection.
      data.room.parent = data.interaction;
      applyInTransaction(data);
    } else if (data.interaction != null) {
      try {
        // Without a room payload, the single interaction is delivered into the room's messages
        // URI.
        localStore.receiveMessage(data.interaction, roomUris.getRoomMessagesUri(data.roomId),
                ImmutableList.of(data.interaction), data.roomId);
      } catch (PersistenceException | ChimeSDKException e) {
        logger.warning(TAG, "Error occurred updating room " + data.roomId + " in the database", e);
      }
    }
  }

  private void applyInTransaction(NotificationData data) {
    // disconnect runs only if connectIfNeeded succeeded, and it runs even when storing fails.
    // Rooms are stored before interactions.
    boolean transactionBegan = false;
    try {
      localStore.connectIfNeeded();
      transactionBegan = true;
      // If inserting the room throws, the message insert is skipped; updateInteractions logs its
      // own failures instead of throwing.
      updateParticipants(data);
      updateInteractions(data);
    } catch (PersistenceException | ChimeSDKException | OperationApplicationException | RemoteException e) {
      logger.warning(TAG, "Error occurred updating room " + data.roomId + " in the database", e);
    } finally {
      if (transactionBegan) {
        try {
          localStore.disconnect();
        } catch (ChimeSDKClientNotConnectedException e) {
          logger.info(TAG, "Client wasn't connected after all", e);
        }
      }
    }
  }

  private void updateInteractions(NotificationData data) {
    // Always a one-element list; the interaction is not checked for null here.
    ImmutableList conversationItems = ImmutableList.of(data.interaction);
    try {
      localStore.insertMessages(conversationItems, roomUris.getRoomMessagesUri(data.roomId));
    } catch (PersistenceException | ChimeSDKException e) {
      logger.warning(TAG, "Failed to update interactions in room " + data.roomId, e);
    }
  }

  private void updateParticipants(NotificationData data) throws PersistenceException,
          ChimeSDKException, RemoteException, OperationApplicationException {
    ImmutableList conversationItems = ImmutableList.of(data.room);
    localStore.insertRooms(conversationItems);
  }

  private boolean isUserNotStored(NotificationData data) {
    return isQueryEmpty(userUris.getUserUri(data.userId), null, null);
  }

  private boolean isRoomNotStored(NotificationData data) {
    return isQueryEmpty(roomUris.getRoomUri(data.roomId), null, null);
  }

  private boolean isInteractionNotStored(NotificationData data) {
    return isQueryEmpty(roomUris.getMessageUri(data.interactionId), null, null);
  }

  /**
   * A null cursor counts as empty, and the cursor is closed before returning so no query leaks.
   */
  private boolean isQueryEmpty(Uri uri, String selection, String[] selectionArgs) {
    Cursor cur = contentResolver.query(uri, null, selection, selectionArgs, null);
    boolean empty = true;
    if (cur != null) {
      empty = (cur.getCount() == 0);
      cur.close();
    }
    logger.debug(TAG, uri + (empty ? " has nothing stored" : " is stored"));
    return empty;
  }

  /**
   * A user sync wins over a room sync when both flags are set; null results only when neither is
   * set.
   */
  private String getSyncAuthority(boolean roomUpdated, boolean userUpdated) {
    String authority = null;
    if (userUpdated) {
      authority = userUris.getAuthority();
    } else if (roomUpdated) {
      authority = roomUris.getAuthority();
    }
    return authority;
  }

  /* Requests a sync when needed and returns whether one was requested */
  private boolean requestSyncIfNeeded(boolean roomUpdated, boolean userUpdated) {
    boolean syncRequired = userUpdated || roomUpdated;
    if (syncRequired) {
      String authority = getSyncAuthority(roomUpdated, userUpdated);
      // Cancels any pending sync for the account and authority before requesting a manual one, so
      // repeated pushes do not queue duplicate syncs.
      ContentResolver.cancelSync(account, authority);
      Bundle bundle = new Bundle();
      bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      bundle.putBoolean("SHOW_NOTIFICATION", true);
      logger.debug(TAG, "Requesting sync on " + authority);
      ContentResolver.requestSync(account, authority, bundle);
    }
    return syncRequired;
  }

  /* Gather user, room, and interaction data from bundle */
  private NotificationData parseNotification(Intent intent) {
    // Each parser fills only the fields whose extra is present, and a field left null is what
    // later triggers the sync paths.
    NotificationData data = new NotificationData();

    parseActor(intent, data);

    parseRoom(intent, data);

    parseInteraction(intent, data);

    data.silent = Boolean.parseBoolean(intent.getStringExtra("silent"));

    return data;
  }

  private void parseActor(Intent intent, NotificationData data) {
    if (intent.hasExtra("actor")) {
      try {
        data.actor = ChimeClient.parseUserPush(intent.getStringExtra("actor"));
        data.userId = data.actor.externalId;
      } catch (ChimeSDKPushPayloadMissingException e) {
        // The payload is missing but its id is known, so validation can pass and a sync fetches
        // the actor; actor stays null.
        data.userId = e.getMissingId();
      }
    }
  }

  private void parseRoom(Intent intent, NotificationData data) {
    if (intent.hasExtra("room")) {
      try {
        data.room = ChimeClient.parseRoomPush(intent.getStringExtra("room"));
        data.roomId = data.room.externalId;
      } catch (ChimeSDKPushPayloadMissingException e) {
        data.roomId = e.getMissingId();
      }
    }
  }

  private void parseInteraction(Intent intent, NotificationData data) {
    if (intent.hasExtra("interaction")) {
      try {
        data.interaction =
                ChimeClient.parseRoomInteractionPush(intent.getStringExtra("interaction"));
        // A null parse result leaves interactionId null, which fails isValidNotification for every
        // type except ROOM_NOTIFY.
        if (data.interaction != null) {
          data.interactionId = data.interaction.externalId;
        }
      } catch (ChimeSDKPushPayloadMissingException e) {
        data.interactionId = e.getMissingId();
      }
    }
  }

  public boolean isForCurrentUser(Intent intent) {
    boolean isForCurrentUser;
    // Pushes are rejected until the initial sync has completed, even when addressed to the current
    // user.
    if (localStore.isSyncComplete()) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        for (String key : extras.keySet()) {
          logger.verbose(TAG, "GCM " + key + "=" + extras.get(key));
        }
        // The id is read here through AccountUtils.getUserId from the application context, not
        // taken from the value stored in the constructor.
        String currentUserId = AccountUtils.getUserId(appContext);
        if (!Strings.isNullOrEmpty(currentUserId)) {
          String recipientId = intent.getStringExtra("recipient");
          // Accepts only an exact match with the recipient extra; a missing recipient gives false.
          if (currentUserId.equals(recipientId)) {
            isForCurrentUser = true;
          } else {
            isForCurrentUser = false;
            logger.warning(TAG, "Received push for " + recipientId + " instead of "
                    + currentUserId);
          }
        } else {
          isForCurrentUser = false;
          logger.error(TAG, "No current user found, ignoring");
        }
      } else {
        isForCurrentUser = false;
        logger.warning(TAG, "Invalid GCM intent with no extras");
      }

    } else {
      isForCurrentUser = false;
      logger.warning(TAG, "GCM push received before the initial sync has completed, ignoring");
    }
    return isForCurrentUser;
  }
}
