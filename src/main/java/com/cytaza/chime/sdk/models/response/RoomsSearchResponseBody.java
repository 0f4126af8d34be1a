/*
 * Models one room in a search result, including full Participant objects rather than the id lists
 * used by Room.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents a single room in a room search result.
 */
public class RoomsSearchResponseBody {

    /**
     * Starts as an empty list, so it is not null before any participants are added.
     */
    public List<Participant> participants = new ArrayList<>();
    public RoomInteraction recent;
    @SerializedName(value = "participantCount")
    public int participantCount;

    public String id, org, subject, type;

    /**
     * Primitive boolean, so a missing "public" key reads as false.
     */
    @SerializedName(value = "public")
    public boolean isPublic;

    public Date published, updated;

    @SerializedName(value = "recentUserIds")
    public List<String> recentUserIds;
}
