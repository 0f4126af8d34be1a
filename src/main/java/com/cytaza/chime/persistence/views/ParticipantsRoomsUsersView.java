/*
 * Defines participants_rooms_users, one row per room_participants record, joined with its room
 * through participating_room_id and its user through participant_id. The membership id is exposed
 * as _id and _pid, the room id as _rid and the user id as _uid. GroupedParticipantsView groups it
 * by _rid to build per-room participant lists, and both entry points drop and rebuild the view.
 */
package com.cytaza.chime.persistence.views;

import android.database.sqlite.SQLiteDatabase;

import com.cytaza.chime.persistence.schema.SqlHelper;

public class ParticipantsRoomsUsersView {
    public static void create(SQLiteDatabase db) {
        createView(db);
    }

    public static void recreate(SQLiteDatabase db) {
        createView(db);
    }

    private static void createView(SQLiteDatabase db) {
        // Because the joins are left joins, a membership whose room or user row is missing still
        // appears, with that side null; a missing room gives a null _rid, so every such row
        // collapses into one group in grouped_participants_view. A room with no room_participants
        // rows yields no row here at all, since room_participants drives the query. Unqualified
        // column names must each belong to only one of the three tables, or SQLite rejects them as
        // ambiguous.
        String participantsRoomsUsersSql = "create view participants_rooms_users as " +
                "select " + SqlHelper.qualifyColumn("room_participants", "_id") + ","+
                SqlHelper.qualifyColumn("room_participants", "_id")
                + " as _pid, " +
                "participating_room_id, " +
                "participant_id, " +
                "owner, " +
                "has_muted, " +
                "unread_count, " +
                "_plocal, " +
                "last_read_time_stamp, " +
                "last_received_time_stamp, " +
                "last_read_id, " +
                "last_received_id, " +
                SqlHelper.qualifyColumn("rooms", "_id") + " as _rid, " +
                "room_id, " +
                "room_type, " +
                "recent_message_id, " +
                "recent_participant_ids, " +
                "published, " +
                "subject, " +
                "last_read_message_id, " +
                "last_read_message_time_stamp, " +
                "room_unread_count, " +
                "_fetch_needed, " +
                "_fetched_all, " +
                "_rlocal, " +
                "_sync_state, " +
                "updated, " +
                "muted, " +
                "hidden, " +
                "public, " +
                "org_id, " +
                SqlHelper.qualifyColumn("users", "_id") + " as _uid, " +
                "user_id, " +
                "first_name, " +
                "last_name, " +
                "formatted_name, " +
                "avatar, " +
                "title, " +
                "department, " +
                "verified, " +
                "verified_timestamp, " +
                "active, " +
                "edited, " +
                "invited, " +
                "imported, " +
                "_abuse_reported, " +
                "phone_number, " +
                "work_phone_number, " +
                "logged_in_user, " +
                "local_avatar_uri, " +
                "temporary_avatar_file, " +
                "_ulocal, " +
                "email" +
                " from room_participants" +
                " left join rooms" +
                " on " + SqlHelper.qualifyColumn("room_participants", "participating_room_id") + "=" + SqlHelper.qualifyColumn("rooms", "_id") +
                " left join users" +
                " on " + SqlHelper.qualifyColumn("room_participants", "participant_id") + "=" + SqlHelper.qualifyColumn("users", "_id");
        // Dropping the old view first means repeated calls never fail on an existing view.
        SqlHelper.dropViewAndCreate(db, "participants_rooms_users", participantsRoomsUsersSql);
    }
}
