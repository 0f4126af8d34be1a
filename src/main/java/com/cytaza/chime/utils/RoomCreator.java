/*
 * Builds a conversation room in memory and then writes it, with its participants, through the
 * ContentResolver. A caller first calls createIndividualRoom or createGroupRoom, which fill the
 * shared roomValues, invitees and isOwner state and return the room id. saveRoom then inserts the
 * room plus one participant row for the current user and for each other invitee. Nothing resets
 * that state, so keys put by an earlier create call stay in roomValues.
 */
package com.cytaza.chime.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.common.base.Strings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.ConversationUris.RoomUpdateFlag;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.util.ChimeUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RoomCreator {
    private static final Logger2 logger = new Logger2();
    private Context context;
    private String currentUserId;
    private ContentValues roomValues;
    protected List<String> invitees;
    private boolean isOwner;

    public RoomCreator(Context context, String currentUserId) {
        this.context = context;
        this.currentUserId = currentUserId;
        roomValues = new ContentValues();
        this.invitees = new ArrayList<>();
    }


    /**
     * The id comes from ChimeUtils.pairId over the current user and the invitee. If that throws,
     * the failure is logged with wtf and room_id is stored as null. isOwner stays false here, so
     * saveRoom writes no owner or _plocal values.
     */
    public String createIndividualRoom(String invitee) {
        String roomType = ConversationType.INDIVIDUAL.name();
        String roomId = null;
        try {
            roomId = ChimeUtils.pairId(currentUserId, invitee);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            logger.wtf("RoomCreationHelper", "Individual room id could not be created");
        }
        int localUpdateMask = RoomUpdateFlag.FETCH_HISTORY_UPON_UPLOAD.getValue();
        invitees.add(invitee);
        roomValues.put("room_id", roomId);
        roomValues.put("room_type", roomType);
        roomValues.put("_rlocal", localUpdateMask);
        return roomId;

    }

    /**
     * Group ids are random UUIDs and the current user becomes owner. The mask always combines
     * FETCH_HISTORY_UPON_UPLOAD and PARTICIPANTS_ADDED, and gains SUBJECT_UPDATED only for a
     * non-empty subject. A non-null invitee list replaces the stored one by reference, without a
     * copy; null keeps the existing list.
     */
    public String createGroupRoom(List<String> invitees, String roomSubject, boolean isPublicGroup) {
        String roomType = ConversationType.GROUP.name();
        isOwner = true;
        String roomId = UUID.randomUUID().toString();
        String orgId = AppPreferences.getInstance(context).getOrganization();
        int localUpdateMask = RoomUpdateFlag.FETCH_HISTORY_UPON_UPLOAD.getValue() | RoomUpdateFlag.PARTICIPANTS_ADDED.getValue();
        if (invitees != null) {
            this.invitees = invitees;
        }
        roomValues.put("room_id", roomId);
        roomValues.put("room_type", roomType);
        roomValues.put("org_id", orgId);
        if (!Strings.isNullOrEmpty(roomSubject)) {
            roomValues.put("subject", roomSubject);
            localUpdateMask |= RoomUpdateFlag.SUBJECT_UPDATED.getValue();
        }
        roomValues.put("_rlocal", localUpdateMask);

        if (isPublicGroup) {
            roomValues.put("public", "1");
        }
        return roomId;
    }

    public Uri saveRoom() {
        ContentResolver contentResolver = context.getContentResolver();
        ConversationUris conversationUris = new ConversationUris(context);
        Uri roomUri = contentResolver.insert(conversationUris.getRoomsUri(), roomValues);
        // When the room insert returns null, no participant rows are written and null is returned.
        if (roomUri != null) {
            String id = roomUri.getLastPathSegment();
            Uri participantsUri = UriUtils.getRoomParticipantsUri(context, id);
            ContentValues values = new ContentValues();
            values.put("participant_id", currentUserId);
            if (isOwner) {
                values.put("owner", 1);
            }
            contentResolver.insert(participantsUri, values);
            // The current user was inserted above, so it is skipped here; a null invitee would
            // throw at equals. One ContentValues object is cleared and reused for each row.
            for (String invitee : this.invitees) {
                if (!invitee.equals(currentUserId)) {
                    values.clear();
                    values.put("participant_id", invitee);
                    if (isOwner) {
                        values.put("_plocal", true);
                    }
                    contentResolver.insert(participantsUri, values);
                }
            }
        }
        return roomUri;
    }
}
