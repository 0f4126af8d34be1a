/*
 * Sends analytics events about group rooms through a MixpanelTracker. The public entry points read
 * the room type, id, public flag and entry point from an Intent, a RoomModel or a RoomDetails.
 * They forward to trackGroupViewed or trackPublicGroupJoined only when their checks pass. Those
 * methods build the event properties and use describeSource to turn the entry point into a
 * readable label.
 */
package com.cytaza.chime.utils;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Strings;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.EntryPoint;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.entity.RoomDetails;

import java.io.Serializable;

public class RoomViewTracker {
    private final Context context;

    private final MixpanelTracker eventTracker;

    /**
     * Package-private, so instances come from RoomViewTrackerFactory in this package.
     */
    RoomViewTracker(Context context, MixpanelTracker eventTracker) {
        this.context = context;
        this.eventTracker = eventTracker;
    }

    public void trackFromIntent(Intent intent) {
        String roomType = intent.getStringExtra("ROOM_TYPE");
        String roomId = intent.getStringExtra("ROOM_CHIME_ID");

        boolean isPublicGroup = intent.getBooleanExtra("ROOM_IS_PUBLIC", false);

        // Only group rooms with a non-empty id are tracked, and only when the ROOM_VIEWED_FROM
        // extra is an EntryPoint. A missing extra is null, fails the instanceof test, and nothing
        // is sent.
        if (ConversationType.GROUP.name().equals(roomType) && !Strings.isNullOrEmpty(roomId)) {
            Serializable viewedFrom = intent.getSerializableExtra("ROOM_VIEWED_FROM");
            if (viewedFrom instanceof EntryPoint) {
                trackGroupViewed(roomId, isPublicGroup, (EntryPoint) viewedFrom);
            }
        }
    }

    public void trackFromNotification(RoomModel roomModel, EntryPoint notification) {
        String roomType = roomModel.roomType;
        String roomId = roomModel.roomId;

        boolean isPublicGroup = roomModel.isPublic;

        if (ConversationType.GROUP.name().equals(roomType) && !Strings.isNullOrEmpty(roomId)) {
            trackGroupViewed(roomId, isPublicGroup, notification);
        }
    }

    /**
     * Gated on externalId rather than on room type. A null or empty externalId sends nothing;
     * otherwise externalId is reported as the Room ID.
     */
    public void trackGroupJoined(RoomDetails roomDetails, EntryPoint entryPoint) {
        String externalId = roomDetails.externalId;

        if (!Strings.isNullOrEmpty(externalId)) {
            trackPublicGroupJoined(entryPoint, externalId);
        }
    }

    protected void trackGroupViewed(
            String roomId,
            boolean isPublicGroup,
            EntryPoint entryPoint) {
        // json starts null and is replaced by each addJsonProperty result, so the tracker decides
        // how the object is created. Room Type depends only on isPublicGroup.
        org.json.JSONObject json = null;

        json = eventTracker.addJsonProperty(json, "Room ID", roomId);
        json = eventTracker.addJsonProperty(json,
                "Room Type",
                isPublicGroup ? "Public Group" : "Private Group");

        String from = describeSource(entryPoint);
        if (from != null) {
            json = eventTracker.addJsonProperty(json, "From", from);
        }

        eventTracker.track("Viewed Group", json);
    }

    protected void trackPublicGroupJoined(EntryPoint entryPoint, String groupId) {
        org.json.JSONObject json = null;
        json = eventTracker.addJsonProperty(json, "Room ID", groupId);

        String from = describeSource(entryPoint);
        if (from != null) {
            json = eventTracker.addJsonProperty(json, "From", from);
        }

        eventTracker.track("Joined Public Group", json);
    }

    private String describeSource(EntryPoint entryPoint) {
        String from = null;

        // Switching on a null entryPoint throws NullPointerException, so callers must pass one.
        // Any constant not listed returns null, and the From property is then left out.
        switch (entryPoint) {
            case Conversations:
                from = "Conversations list";
                break;
            case Notification:
                from = "Notification";
                break;
            case Share:
                from = "Share";
                break;
            case MyGroupsBrowse:
                from = "My Groups browse";
                break;
            case PublicGroupsBrowse:
                from = "Public Groups browse";
                break;
            case GroupsBrowse:
                from = "Groups browse";
                break;
            case GroupsSearch:
                from = "Groups search";
                break;
            case NewMessageAutoComplete:
                from = "New message autocomplete";
                break;
        }

        return from;
    }
}
