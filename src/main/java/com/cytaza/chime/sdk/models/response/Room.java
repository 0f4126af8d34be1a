/*
 * Models a room with its identity, flags, timestamps, member id lists, receipts and most recent
 * interaction. It is used as the value type in RoomsResponse and as the body of RoomNotifyMessage.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Room {

    public String id, subject, org, type;

    /**
     * Boxed Boolean, so it stays null when the JSON has no "public" key. RoomsSearchResponseBody
     * uses a primitive for the same field.
     */
    @SerializedName(value = "public")
    public Boolean isPublic;

    @SerializedName(value = "participantCount")
    public int participantCount;

    public Date published, updated;

    public List<Integer> unread;

    public List<String> hidden, owners, participants, muted;

    public List<RoomReceipt> receipts;

    public RoomInteraction recent;

    @SerializedName(value = "recentUserIds")
    public List<String> recentUserIds;

    public static String INDIVIDUAL_TYPE = "individual";
    public static String GROUP_TYPE = "group";
}
