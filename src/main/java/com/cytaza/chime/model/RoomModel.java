package com.cytaza.chime.model;

import android.database.Cursor;

import com.google.common.base.Strings;
import com.cytaza.chime.MessageComparator;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.ParticipantUtils.RoomParticipantInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A room read from a cursor row or built from a {@link RoomDetails}.
 */
public class RoomModel implements CursorBinder {

  public String roomId;
  public String rowId;
  public String roomType;
  public String roomSubject;
  public String lastMessageId;
  public long lastActivityTime;
  public int unreadCount;

  /**
   * Derived from the room's local flags.
   */
  public boolean isLocalRoom;

  /**
   * Muted state for this room.
   */
  public int mutedState;

  /**
   * The participants list.
   */
  public List<RoomParticipantInfo> participants;

  /**
   * Member ids used to order the participants.
   */
  public List<String> memberIds;

  public boolean fetchNeeded;

  /**
   * Count of participants in this group. This value comes either from the database or directly
   * from the room.
   */
  public int participantCount;

  /**
   * The sender of the room's last message (if available in the row).
   */
  public RoomParticipantInfo lastMessage;

  /**
   * The text of the room's last message (if available in the row).
   */
  public String lastMessageText;

  /**
   * The attachment type of the room's last message (if available in the row).
   */
  public String attachmentType;
  /**
   * Is true if this room is public.
   */
  public boolean isPublic;
  /**
   * The original RoomDetails, if this RoomModel was created from one, or null otherwise.
   */
  public RoomDetails sourceRoom;

  public static RoomModel fromCursor(final Cursor cursor) {
    final RoomModel roomModel = new RoomModel();
    roomModel.bind(cursor);
    return roomModel;
  }

  /**
   * Creates a room model from a room.
   */
  public static RoomModel fromRoom(
      final RoomDetails room, final Map<String, UserEntity> participants) {
    final RoomModel roomModel = new RoomModel();
    roomModel.applyRoom(room, participants);
    // Set after applyRoom, which never touches sourceRoom. fromCursor leaves it null.
    roomModel.sourceRoom = room;
    return roomModel;
  }

  @Override
  public void bind(final Cursor cursor) {
    rowId = CursorUtils.getString(cursor, "_rid");
    roomId = CursorUtils.getString(cursor, "room_id");
    roomType = CursorUtils.getString(cursor, "room_type");
    roomSubject = CursorUtils.getString(cursor, "subject");
    unreadCount = CursorUtils.getInt(cursor, "room_unread_count");
    mutedState = CursorUtils.getInt(cursor, "muted");
    isPublic = CursorUtils.getInt(cursor, "public") == 1;

    // time_stamp is used first. A value of 0, including a missing column through the default,
    // falls back to updated, which also defaults to 0.
    lastActivityTime = CursorUtils.getLong(cursor, "time_stamp", 0L);
    if (lastActivityTime == 0) {
      lastActivityTime = CursorUtils.getLong(cursor, "updated", 0L);
    }

    fetchNeeded = CursorUtils.getInt(cursor, "_fetch_needed") == 1;
    isLocalRoom = ParticipantUtils.isRoomLeaveMask(
        CursorUtils.getInt(cursor, "_rlocal"));
    participants = ParticipantUtils.getParticipants(cursor);
    // Here this is the parsed list size, whereas applyRoom takes room.count, which need not match
    // the list.
    participantCount = participants.size();
    memberIds = ParticipantUtils.getRecentParticipantIds(cursor);
    lastMessageText = CursorUtils.getString(cursor, "text_content");
    attachmentType = CursorUtils.getString(cursor, "attachment_type");
    lastMessage = ParticipantUtils.toRoomParticipant(cursor);
  }

  public void applyRoom(final RoomDetails room, final Map<String, UserEntity> participants) {
    roomId = room.externalId;
    roomType = room.type.name();
    roomSubject = room.name;
    isPublic = room.isPublic;

    // A room built from RoomDetails is always marked as needing a fetch.
    fetchNeeded = true;
    // A room with a parent takes the parent message's time as its activity time.
    if (room.parent != null) {
      lastActivityTime = room.parent.createdAt.getTime();
    } else {
      lastActivityTime = room.modified.getTime();
    }

    this.participants = ParticipantUtils.toParticipantInfos(room, participants);
    participantCount = room.count;
    memberIds = room.tags;
  }

  public boolean hasAttachment() {
    return !Strings.isNullOrEmpty(attachmentType) || !Strings.isNullOrEmpty(lastMessageText);
  }

  /**
   * Counts participants, plus the last message sender when that sender is not among them, capped
   * at maxCount. Example: 3 participants and an outside sender give 3 for a maxCount of 3 and 4
   * for a maxCount of 5.
   */
  public int cappedUnreadCount(final int maxCount) {
    boolean found = false;
    int count = participantCount;

    Iterator<RoomParticipantInfo> iterator = participants.iterator();
    if (lastMessage != null && hasAttachment()) {
      while (iterator.hasNext()) {
        if (iterator.next().userId.equals(lastMessage.userId)) {
          found = true;
          break;
        }
      }
      if (!found) {
        ++count;
      }
    }
    return count <= maxCount ? count : maxCount;
  }

  /**
   * Puts the last message sender first and skips that sender's duplicate among the participants.
   * Then sorts by memberIds and returns at most upTo entries as a view of an internal list; upTo
   * must not be negative.
   */
  public List<RoomParticipantInfo> sortedMessages(final int upTo) {
    Iterator<RoomParticipantInfo> iterator = participants.iterator();
    List<RoomParticipantInfo> all = new ArrayList<>(participantCount);
    if (lastMessage != null) {
      all.add(lastMessage);
    }
    while (iterator.hasNext()) {
      RoomParticipantInfo user = iterator.next();
      if (lastMessage != null && lastMessage.userId.equals(user.userId)) {
        continue;
      }
      all.add(user);
    }
    Collections.sort(all, new MessageComparator(memberIds));
    return all.subList(0, Math.min(upTo, all.size()));
  }
}
