/*
 * Defines rooms_messages_users, one row per room group from grouped_participants_view, extended
 * with the room's most recent message and that message's author. The room's _rid is exposed as
 * both _id and _rid, the message id as _mid and the author id as _uid. It reads
 * grouped_participants_view, which in turn reads participants_rooms_users, so both must exist when
 * this view is queried.
 */
package com.cytaza.chime.persistence.views;

import android.database.sqlite.SQLiteDatabase;

import com.cytaza.chime.persistence.schema.SqlHelper;

public class RoomsMessagesUsersView {
    public static void create(SQLiteDatabase db) {
        createView(db);
    }

    public static void recreate(SQLiteDatabase db) {
        createView(db);
    }

    private static void createView(SQLiteDatabase db) {
        // The message join matches recent_message_id against messages.message_id, not
        // messages._id, while the author join matches messages.actor_id against users._id. A room
        // with no recent message, or one whose id matches no messages row, keeps its row with the
        // message and author columns null. Only rooms with at least one room_participants row
        // reach this view, and memberships with no room form one row whose _id is null. If several
        // messages share a message_id, the room appears once per match.
        String roomsMessagesUsersSql = "create view rooms_messages_users as " +
                "select " +
                "_rid as _id" + ","+
                "_rid, " +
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
                "__first_name_list, " +
                "__last_name_list, " +
                "__title_list, " +
                "__has_muted_list, " +
                "__email_list, " +
                "__avatar_list, " +
                "__local_avatar_list, " +
                "__user_id_list, " +
                "__active_list, " +
                "__invited_list, " +
                "__verified_list, " +
                "__imported_list, " +
                "__abuse_reported_list, " +
                "__uid_list, " +
                SqlHelper.qualifyColumn("messages", "_id")
                + " as _mid, " +
                "message_id, " +
                "containing_room_id, " +
                "actor_id, " +
                "message_type, " +
                "message_origin, " +
                "time_stamp, " +
                "sent_time_stamp, " +
                "text_content, " +
                "attachment_type, " +
                "attachment_url, " +
                "local_attachment_uri, " +
                "temporary_attachment_file, " +
                "room_subject, " +
                "file_name, " +
                "file_size, " +
                "file_path, " +
                "_mlocal, " +
                "_send_state, " +
                "_auth_error_count, " +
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
                "phone_number, " +
                "work_phone_number, " +
                "logged_in_user, " +
                "local_avatar_uri, " +
                "temporary_avatar_file, " +
                "_ulocal, " +
                "email" +
                " from grouped_participants_view" +
                " left join messages" +
                " on recent_message_id=" + SqlHelper.qualifyColumn("messages", "message_id") +
                " left join users" +
                " on " + SqlHelper.qualifyColumn("messages", "actor_id") + "=" + SqlHelper.qualifyColumn("users", "_id");
        // Drops any existing view first so that recreate works on a database that already has it.
        SqlHelper.dropViewAndCreate(db, "rooms_messages_users", roomsMessagesUsersSql);
    }
}
