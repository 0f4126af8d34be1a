/*
 * Turns entities arriving from the chat service into local storage changes. Each handler uses the
 * entity's body field as the room id, checks with hasRoom whether that room row exists, then
 * writes through SyncUtils and, where needed, sends broadcasts or refreshes inbox notifications.
 * For unknown rooms, findRoom asks ChimeClient for rooms changed since the entity's creation time
 * and picks the one with a matching id, which is inserted. Message and sync events then also fetch
 * and store the room's contents. Most failures are logged and swallowed, so one bad entity does
 * not stop processing of the next.
 */
package com.cytaza.chime.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.google.common.collect.ImmutableList;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.notifications.BroadcastSender;
import com.cytaza.chime.notifications.InboxNotifier;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.AudioMessage;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.ChatEntry;
import com.cytaza.chime.sdk.entity.ChatRoom;
import com.cytaza.chime.sdk.entity.FlaggedEntry;
import com.cytaza.chime.sdk.entity.GroupMessage;
import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.RoomRoleUpdate;
import com.cytaza.chime.sdk.entity.TextContent;
import com.cytaza.chime.sdk.entity.TextMessage;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.VideoMessage;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.utils.UserEntityMapper;

import java.util.Date;
import java.util.List;

/**
 * Processes data from chat service for persistent storage
 */
public class InboundMessageProcessor {
    private final Context appContext;
    private final ConversationUris roomUris;
    private final ChimeClient roomService;
    private final Logger2 logger;
    protected ContentResolver contentResolver;
    protected SyncUtils roomStore;
    protected InboxNotifier notificationHelper;
    protected SharedPreferences preferences;
    protected String currentUserId;
    protected String notificationsKey;
    protected boolean notificationsEnabled;


    /**
     * Everything is bound to the application context. The notification preference key, its default
     * and the current user id are read once here, so a later change of signed-in user is not seen
     * by this instance.
     */
    public InboundMessageProcessor(Context context, ChimeClient roomService) {
        appContext = context.getApplicationContext();
        this.roomService = roomService;
        roomUris = new ConversationUris(appContext);
        contentResolver = appContext.getContentResolver();
        roomStore = new SyncUtils(appContext);
        notificationHelper = new InboxNotifier(context);
        logger = new Logger2();
        preferences = context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        notificationsKey = context.getString(R.string.settings_key_notifications_enabled);
        notificationsEnabled = context.getResources().getBoolean(R.bool.notifications_enabled_default);
        currentUserId = AccountUtils.getUserId(context);
    }


    /**
     * Unknown rooms are ignored. For a known room the participants are refreshed, then a hidden
     * room, or one with no unread messages, has its notification cleared and the inbox
     * notifications rebuilt.
     */
    public void handleRoomNotify(final RoomDetails room) {
        if (hasRoom(room.externalId)) {
            try {
                roomStore.applyRoomParticipants(room);
                if (roomStore.isRoomHidden(roomUris.getRoomUri(room.externalId)) ||
                        roomStore.getRoomUnreadCount(room.externalId) == 0) {
                    BroadcastSender.clearRoom(appContext, room.externalId);
                    notificationHelper.updateNotifications();
                }
            } catch (PersistenceException e) {
                logger.error("InboundMessageProcessor", "Provider exception refreshing room participants from notify message, room id " + room.externalId, e);
            } catch (ChimeSDKException e) {
                logger.error("InboundMessageProcessor", "SDK exception refreshing room participants from notify message, room id " + room.externalId, e);

            }
        }
    }

    public void handlePresence(PresenceEntity presenceEntity) {
        BroadcastSender.sendPresenceUpdate(appContext, presenceEntity);
    }

    /**
     * The entity is stored as a message first, then its author is treated as the participant who
     * left: if that is the current user the whole room is removed, otherwise only that participant
     * is.
     */
    public void handleRoomUpdate(VideoMessage videoMessage) {
        if (hasRoom(videoMessage.body)) {
            applyEntity(videoMessage);

            updateRoomEntry(videoMessage.authorId, videoMessage.body);
        }
    }

    public void handleMuteUpdate(ChatEntry muteUpdate) {
        if (hasRoom(muteUpdate.body)) {
            applyEntity(muteUpdate);
            // The subtype carries the mute state: a TextMessage means muted, and any other
            // ChatEntry means unmuted.
            final boolean muteEnabled = (muteUpdate instanceof TextMessage);
            // When the author is the current user the room-level mute flag is set; otherwise only
            // that participant's flag changes in the room.
            if (muteUpdate.authorId.equals(currentUserId)) {
                // this confirms our own mute update
                roomStore.setRoomMuted(muteUpdate.body, muteEnabled);
            } else {
                try {
                    roomStore.setParticipantMuted(muteUpdate.body, muteUpdate.authorId, muteEnabled);
                } catch (PersistenceException e) {
                    logger.error("InboundMessageProcessor", "Provider exception updating mute status for " + muteUpdate.authorId + " to room id " + muteUpdate.body, e);
                } catch (ChimeSDKException e) {
                    logger.error("InboundMessageProcessor", "SDK exception updating mute status for " + muteUpdate.authorId + " to room id " + muteUpdate.body, e);
                }
            }
        }
    }

    public void handleRoleUpdate(RoomRoleUpdate roleUpdate) {
        if (hasRoom(roleUpdate.body)) {
            applyEntity(roleUpdate);
            try {
                // Only persistence failures are caught here; the role update entity has already
                // been stored by applyEntity.
                roomStore.insertUserRoles(roleUpdate.body, roleUpdate.roles);
            } catch (PersistenceException e) {
                logger.error("InboundMessageProcessor", "Provider exception updating roles in to room id " + roleUpdate.body, e);
            }
        }
    }

    public void handleParticipantsChange(AudioMessage audioMessage) {
        if (hasRoom(audioMessage.body)) {
            applyEntity(audioMessage);
            // Here the transcript field is passed as the participant id, so the same
            // leave-or-remove rule as in handleRoomUpdate applies to that id.
            updateRoomEntry(audioMessage.transcript, audioMessage.body);
        }
    }

    public void handleParticipantsAdded(GroupMessage groupMessage) {
        if (hasRoom(groupMessage.body)) {
            try {
                // Guava's transform returns a lazy view, so each recipient is mapped by
                // UserEntityMapper only as insertParticipants reads it.
                List recipients = Lists.transform(groupMessage.recipients,
                        new UserEntityMapper(groupMessage.body));
                roomStore.insertParticipants(groupMessage.body, recipients);
            } catch (ChimeSDKException e) {
                logger.error("InboundMessageProcessor", "SDK exception attempting to add participants " + groupMessage.recipients + "to roomId " + groupMessage.body, e);
            } catch (PersistenceException e) {
                logger.error("InboundMessageProcessor", "Provider exception attempting to add participants " + groupMessage.recipients + "to roomId " + groupMessage.body, e);
            }
        } else {
            try {
                // A null result means the server did not return exactly one matching room, and the
                // method exits. If the fetch throws instead, the error is logged and the entity
                // below is still applied.
                if (fetchAndAddRoom(groupMessage.body, groupMessage.createdAt) == null) return;
            } catch (ChimeSDKException e) {
                logger.error("InboundMessageProcessor", "SDK exception attempting to add room " + groupMessage.body, e);
            } catch (PersistenceException e) {
                logger.error("InboundMessageProcessor", "Provider exception attempting to add room " + groupMessage.body, e);
            } catch (RemoteException e) {
                logger.error("InboundMessageProcessor", "Remote exception attempting to add room " + groupMessage.body, e);
            } catch (OperationApplicationException e) {
                logger.error("InboundMessageProcessor", "Operation exception attempting to add room " + groupMessage.body, e);
            }
        }
        // Runs on both branches, after any room insert, so for a new room the entity is applied
        // once the room row exists; an unknown room that the server doesn't return is skipped.
        applyEntity(groupMessage);
    }

    /**
     * For a known room only the subject change is applied. For an unknown room, the room and then
     * its full contents are fetched, with no last-seen message, so the newest stored entry is used
     * as the one received.
     */
    public void handleRoomSync(TextContent entity) {
        if (hasRoom(entity.body)) {
            try {
                roomStore.applySubjectChange(entity, entity.body);
            } catch (RemoteException e) {
                logger.error("InboundMessageProcessor", "Remote exception updating room and contents with ID " + entity.body, e);
            } catch (OperationApplicationException e) {
                logger.error("InboundMessageProcessor", "Operation exception updating room and contents with ID " + entity.body, e);
            }
        } else {
            try {
                RoomDetails room = fetchAndAddRoom(entity.body, entity.createdAt);
                if (room != null) fetchRoomContents(entity.body, null);
            } catch (ChimeSDKException e) {
                logger.error("InboundMessageProcessor", "ChimeSDK exception fetching room with ID " + entity.body, e);
            } catch (PersistenceException e) {
                logger.error("InboundMessageProcessor", "Provider exception inserting room and contents with ID " + entity.body, e);
            } catch (RemoteException e) {
                logger.error("InboundMessageProcessor", "Remote exception inserting room and contents with ID " + entity.body, e);
            } catch (OperationApplicationException e) {
                logger.error("InboundMessageProcessor", "Operation exception inserting room and contents with ID " + entity.body, e);
            }
        }
    }

    public void handleMessage(FlaggedEntry message) {
        // The check queries by the message's own id, so a message already stored, such as one
        // delivered twice, is skipped entirely.
        if (!roomExistsLocally(message.externalId)) {
            try {
                if (hasRoom(message.body)) {
                    // A known room receives just this message as a one-element list; an unknown
                    // room is fetched and its contents stored with this message passed as the last
                    // seen entry.
                    roomStore.receiveMessage(message, roomUris.getRoomMessagesUri(message.body), ImmutableList.of(message), message.body);
                } else {
                    RoomDetails room = fetchAndAddRoom(message.body, message.createdAt);
                    if (room != null) fetchRoomContents(message.body, message);
                }
                // update the inbox notifications, but only if the setting is enabled and this wasn't us
                if (preferences.getBoolean(notificationsKey, notificationsEnabled) && !message.authorId.equals(currentUserId)) {
                    // This runs after either branch, including when fetchAndAddRoom returned null
                    // and nothing was stored.
                    roomStore.linkMessageToRoom(message.externalId, message.body);
                    notificationHelper.updateNotifications();
                }

            } catch (PersistenceException e) {
                Log.e("InboundMessageProcessor", "Exception saving message", e);
            } catch (ChimeSDKException e) {
                Log.e("InboundMessageProcessor", "SDK Exception saving message", e);
            } catch (Exception e) {
                Log.e("InboundMessageProcessor", "Runtime exception saving message", e);
            }
        }
    }

    /**
     * Wraps the entity in a one-element list and inserts it under the messages URI of the room
     * named by its body; failures are logged, not thrown.
     */
    protected void applyEntity(BaseMessage content) {
        try {
            roomStore.insertMessages(ImmutableList.of(content), roomUris.getRoomMessagesUri(content.body));
        } catch (PersistenceException e) {
            logger.error("InboundMessageProcessor", "Provider exception applying entity " + content + " to room id " + content.body, e);
        } catch (ChimeSDKException e) {
            logger.error("InboundMessageProcessor", "SDK exception applying entity " + content + " to room id " + content.body, e);
        }
    }

    /**
     * Requests rooms changed since the given time and keeps those whose externalId equals roomId.
     * Only exactly one match is returned; for example, three rooms with one id equal to "r1" yield
     * that room, while zero or two matches log the count and return null. A failed request is
     * logged and also gives null, so callers see absence rather than an exception.
     */
    protected RoomDetails findRoom(final String roomId, Date since) {
        RoomDetails room = null;
        try {
            TimestampedValue<List<RoomDetails>> roomDetails = roomService.getRooms(since);
            List roomsMatching = Lists.newArrayList(Iterables.filter(roomDetails.value,
                    new Predicate<RoomDetails>() {
                        @Override
                        public boolean apply(RoomDetails room) {
                            return room.externalId.equals(roomId);
                        }
                    }));
            if (roomsMatching.size() == 1) {
                room = (RoomDetails) roomsMatching.get(0);
            } else {
                logger.error("InboundMessageProcessor", "Got " + roomsMatching.size() + " rooms for " + roomId);
            }
        } catch (ChimeSDKException ex) {
            logger.error("InboundMessageProcessor", "Request failed getting room entity for message " + roomId);
        }
        return room;
    }

    protected boolean hasRoom(String roomId) {
        // True when the room URI for this id has at least one row in the local store.
        return roomStore.hasRows(roomUris.getRoomUri(roomId));
    }

    /**
     * Returns null without writing anything when findRoom finds no single match; callers use that
     * null to skip fetching contents.
     */
    protected RoomDetails fetchAndAddRoom(String roomId, Date since) throws ChimeSDKException, PersistenceException, RemoteException, OperationApplicationException {
        RoomDetails room = findRoom(roomId, since);
        if (room != null) {
            logger.debug("InboundMessageProcessor", "Adding a new room: " + roomId);
            roomStore.insertRooms(ImmutableList.of(room));
        }
        return room;
    }

    protected ChatRoom fetchRoomContents(String roomId, BaseMessage lastSeen) throws ChimeSDKException, PersistenceException {
        TimestampedValue<ChatRoom> room = roomService.getRoomContents(roomId);
        if (room != null) {
            // Only FlaggedEntry items are kept; if the room holds none, nothing is stored and null
            // is returned even though the request succeeded.
            List<BaseMessage> contents = Lists.<BaseMessage>newArrayList(Iterables.filter(room.value.messages, FlaggedEntry.class));
            final int contentsSize = contents.size();
            if (contentsSize != 0) {
                // Without a given last-seen message, the last kept entry is used; for kept entries
                // [a, b, c] and a null lastSeen, c is passed as the message received.
                final BaseMessage entry = (lastSeen != null) ? lastSeen : contents.get(contents.size() - 1);
                roomStore.receiveMessage(entry, roomUris.getRoomMessagesUri(roomId), contents, roomId);
                return room.value;
            }
        } else {
            logger.error("InboundMessageProcessor", "Room contents request for " + roomId + "  came back null");
        }
        return null;
    }

    /**
     * Despite the name, this queries the message URI for the given message id; it returns true
     * when that message row already exists.
     */
    protected boolean roomExistsLocally(String messageId) {
        final Uri uri = roomUris.getMessageUri(messageId);
        final Cursor cursor = contentResolver.query(uri, null, null, null, null);
        final boolean rowExists = cursor.getCount() > 0;
        cursor.close();
        return rowExists;
    }

    private void updateRoomEntry(String participantId, String roomId) {
        if (participantId.equals(currentUserId)) {
            // The row id is read before deleteRoom, because the leave broadcast needs it and the
            // row is gone once the room is deleted.
            final long rowId = roomStore.getRoomId(roomId);
            BroadcastSender.sendRoomLeave(appContext, rowId);

            // If self is leaving, remove the room
            roomStore.deleteRoom(roomId);
        } else {
            // If someone else is removed,  remove that participant from the list
            roomStore.removeParticipant(participantId, roomId);
        }
    }

}
