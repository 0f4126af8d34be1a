/*
 * Builds RoomDetails entities from two room payload shapes. In the search shape, each participant
 * is an object carrying its own receipts and flags. In the rooms shape, participants are plain ids
 * and their flags sit in lists on the room. Both paths convert receipts through
 * RoomReceiptsDtoProcessor and give each participant only the receipts whose type equals its id.
 * Both wrap the immutable room list in a TimestampedValue together with the start and finish
 * dates.
 */
package com.cytaza.chime.sdk.mapper;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.entity.ReceiptBase;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserInfo;
import com.cytaza.chime.sdk.models.response.Participant;
import com.cytaza.chime.sdk.models.response.Room;
import com.cytaza.chime.sdk.models.response.RoomsResponse;
import com.cytaza.chime.sdk.models.response.RoomsSearchResponse;
import com.cytaza.chime.sdk.models.response.RoomsSearchResponseBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RoomsDtoProcessor {
	public static TimestampedValue<List<RoomDetails>> processRoomsSearchResponse(RoomsSearchResponse response) {
		ImmutableList.Builder<RoomDetails> entityRooms = ImmutableList.builder();
		for (RoomsSearchResponseBody room : response.rooms) {
			entityRooms.add(processRoomsSearchBody(room));
		}
		TimestampedValue<List<RoomDetails>> responseWrapper = new TimestampedValue<List<RoomDetails>>();
		responseWrapper.value = entityRooms.build();
		// No server timestamp is read here, so createdAt is the local clock at conversion time.
		// processRoomsResponse uses response.ts instead.
		responseWrapper.createdAt = new Date();
		responseWrapper.updatedAt = response.startDate;
		responseWrapper.deletedAt = response.finishDate;
		return responseWrapper;
	}
	
	private static RoomDetails processRoomsSearchBody(RoomsSearchResponseBody room) {
		RoomDetails roomEntity = new RoomDetails();
		// Any type other than the group constant, including null, becomes INDIVIDUAL.
		roomEntity.type = (Room.GROUP_TYPE.equals(room.type) ? ConversationType.GROUP : ConversationType.INDIVIDUAL);

		// Convert list of roomParticipant to list of userdetails
		List<UserInfo> participants = new ArrayList<UserInfo>();
		for (int i = 0; i < room.participants.size(); i++) {
			// Convert the participant's receipts to receipt entities
			final List<ReceiptBase> receipts = RoomReceiptsDtoProcessor.processRoomReceipts(room.participants.get(i).receipts);

            // Convert the raw data to user details model
			UserInfo userInfo = new UserInfo();
			// Every participant gets the room id in description. name holds the participant id,
			// and the receipt filter below depends on that.
			userInfo.description = room.id;
			userInfo.name = room.participants.get(i).id;
			userInfo.pinned = room.participants.get(i).muted;
			userInfo.archived = room.participants.get(i).hidden;
			// blocked is true only when the participant's role equals the OWNER role value.
			userInfo.blocked = Participant.Role.OWNER.getValue().equals(room.participants.get(i).role);
			userInfo.unreadCount = room.participants.get(i).unread;
			userInfo.avatarUrl = room.participants.get(i).avatar;
			userInfo.lastMessage = room.participants.get(i).familyName;
			userInfo.creatorId = room.participants.get(i).givenName;
			
			// Attach the receipts made by this participant, keyed by receipt type
			HashMap<String, ReceiptBase> receiptMap = new HashMap<String, ReceiptBase>();
			final String participantId = userInfo.name;
			// Receipts are kept only when their type (the DTO actor) equals this participant's id.
			// They are keyed by getReceiptType, so for each type value only the last matching
			// receipt in list order survives.
			for (ReceiptBase receipt : Iterables.filter(receipts, new Predicate<ReceiptBase>() {
				@Override
				public boolean apply(ReceiptBase input) {
					return participantId.equals(input.type);
				}
			})) {
				receiptMap.put(receipt.getReceiptType(), receipt);
			}
			// The HashMap accepts a null receipt type, but ImmutableMap refuses null keys, so such
			// an entry would make this copy throw.
			userInfo.receipts = ImmutableMap.<String, ReceiptBase>builder().putAll(receiptMap).build();
			participants.add(userInfo);
		}
		roomEntity.participants = ImmutableList.<UserInfo>builder().addAll(participants).build();
		roomEntity.tags = room.recentUserIds;
		roomEntity.created = room.published;
		roomEntity.modified = room.updated;
		roomEntity.name = room.subject;
		roomEntity.externalId = room.id;
        roomEntity.topic = room.org;
		roomEntity.count = room.participantCount;
		// isPublic is true only for Boolean.TRUE. A null isPublic maps to false.
		roomEntity.isPublic = Boolean.TRUE.equals(room.isPublic);
		
		if (room.recent != null) {
			roomEntity.parent = RoomInteractionMapper.toEntity(room.recent);
		}

		return roomEntity;
	}
	
	public static TimestampedValue<List<RoomDetails>> processRoomsResponse(RoomsResponse response) {
		ImmutableList.Builder<RoomDetails> entityRooms = ImmutableList.builder();
		// Rooms are read from a map's values, so the output follows that map's iteration order.
		for (Room room : response.body.rooms.values()) {
		  entityRooms.add(processRoom(room));
		}
		TimestampedValue<List<RoomDetails>> entityResponse = new TimestampedValue<List<RoomDetails>>();
		entityResponse.value = entityRooms.build();
		// Unlike the search path, this one uses the server's timestamp.
		entityResponse.createdAt = response.ts;
		entityResponse.updatedAt = response.body.startDate;
		entityResponse.deletedAt = response.body.finishDate;
		return entityResponse;
	}

	public static RoomDetails processRoom(Room room) {
	    RoomDetails r = new RoomDetails();
        r.type = (Room.GROUP_TYPE.equals(room.type) ? ConversationType.GROUP : ConversationType.INDIVIDUAL); 

        // Convert the room's receipts to receipt entities
        final List<ReceiptBase> receipts = RoomReceiptsDtoProcessor.processRoomReceipts(room.receipts);

        // Convert list of roomParticipant to list of userdetails
        List<UserInfo> participants = new ArrayList<UserInfo>();
        for (int i = 0; i < room.participants.size(); i++) {
            // Convert the raw data to user details model
            UserInfo userInfo = new UserInfo();
            userInfo.description = room.id;
            userInfo.name = room.participants.get(i);
            // These flags are membership tests against id lists held on the room. A null muted,
            // hidden or owners list makes contains throw.
            userInfo.pinned = room.muted.contains(userInfo.name);
            userInfo.archived = room.hidden.contains(userInfo.name);
            userInfo.blocked = room.owners.contains(userInfo.name);
            // unread is read by position, so it must run parallel to participants and be at least
            // as long; otherwise get throws. For example, participants [a, b] with unread [3, 0]
            // give b an unreadCount of 0.
            userInfo.unreadCount = room.unread.get(i);
            
            // Attach the receipts made by this participant, keyed by receipt type
            HashMap<String, ReceiptBase> receiptMap = new HashMap<String, ReceiptBase>();
            final String participantId = userInfo.name;
            for (ReceiptBase receipt : Iterables.filter(receipts, new Predicate<ReceiptBase>() {
                @Override
                public boolean apply(ReceiptBase input) {
                  return participantId.equals(input.type);
                }
              })) {
                receiptMap.put(receipt.getReceiptType(), receipt);
            }
            userInfo.receipts = ImmutableMap.<String, ReceiptBase>builder().putAll(receiptMap).build();
            participants.add(userInfo);
        }
        r.participants = ImmutableList.<UserInfo>builder().addAll(participants).build();
        r.tags = room.recentUserIds;
        r.count = room.participantCount;
        r.created = room.published;
        r.modified = room.updated;
        r.name = room.subject;
        r.externalId = room.id;
        r.topic = room.org;
        r.isPublic = Boolean.TRUE.equals(room.isPublic);
        
        if (room.recent != null) {
            r.parent = RoomInteractionMapper.toEntity(room.recent);
        }

        return r;
      }
}
