/*
 * Builds a ChatRoom from a room contents response. The id becomes roomName, published and updated
 * become created and modified, and the type string becomes a ConversationType. participants and
 * owners become immutable member and admin lists, and origin becomes description. Interactions are
 * mapped through RoomInteractionMapper.toEntityList and receipts through RoomReceiptsDtoProcessor.
 * Every resulting FlaggedEntry is then marked flagged, and the room is wrapped with the response's
 * ts.
 */
package com.cytaza.chime.sdk.mapper;

import com.google.common.collect.ImmutableList;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.ChatRoom;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.entity.FlaggedEntry;
import com.cytaza.chime.sdk.entity.ReceiptBase;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.models.response.RoomContentsResponse;

public class RoomContentsMapper {

    public static TimestampedValue<ChatRoom> toRoomEntity(RoomContentsResponse response) {
        RoomContentsResponse.RoomContentsResponseBody roomContentsResponseBody = response.body;

        ChatRoom chatRoom = new ChatRoom();
        chatRoom.roomName = roomContentsResponseBody.id;
        chatRoom.created = roomContentsResponseBody.published;
        chatRoom.modified = roomContentsResponseBody.updated;
        final String roomType = roomContentsResponseBody.type;
        // The comparison ignores case, so "group" or "GROUP" gives GROUP. Any other value,
        // including null, gives INDIVIDUAL.
        chatRoom.type = ConversationType.GROUP.toString().equalsIgnoreCase(roomType) ? ConversationType.GROUP : ConversationType.INDIVIDUAL;

        // Guava's builder throws NullPointerException when participants or owners is null or
        // contains a null element.
        chatRoom.members = ImmutableList.<String>builder().addAll(roomContentsResponseBody.participants).build();
        chatRoom.admins = ImmutableList.<String>builder().addAll(roomContentsResponseBody.owners).build();
        chatRoom.description = roomContentsResponseBody.origin;
        // toEntityList treats null interactions as empty and drops any interaction it cannot map,
        // so messages can be fewer than interactions.
        chatRoom.messages = ImmutableList.<BaseMessage>builder().addAll(RoomInteractionMapper.toEntityList(roomContentsResponseBody.interactions)).build();
        chatRoom.receipts = ImmutableList.<ReceiptBase>builder().addAll(RoomReceiptsDtoProcessor.processRoomReceipts(roomContentsResponseBody.receipts)).build();

        // The list is immutable but its elements are not, so this loop sets flagged on them in
        // place. Only chat and attach interactions become FlaggedEntry in toEntity.
        for (BaseMessage message : chatRoom.messages) {
            if (message instanceof FlaggedEntry) {
                ((FlaggedEntry) message).flagged = true;
            }
        }

        TimestampedValue<ChatRoom> room = new TimestampedValue<>();
        room.createdAt = response.ts;
        room.value = chatRoom;
        return room;
    }
}
