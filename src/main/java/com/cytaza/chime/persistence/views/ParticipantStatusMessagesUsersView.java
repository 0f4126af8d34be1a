/*
 * Defines participant_status_messages_users, one row per room_participant_status record,
 * left-joined with the message it names in status_message_id and the user it names in
 * status_participant_id. The status row's id is exposed as _id and _iid, the message id as _mid
 * and the user id as _uid. GroupedParticipantStatusView groups this view by _mid.
 */
package com.cytaza.chime.persistence.views;

import android.database.sqlite.SQLiteDatabase;

import com.cytaza.chime.persistence.schema.SqlHelper;

public class ParticipantStatusMessagesUsersView {
    public static void create(SQLiteDatabase db) {
        createView(db);
    }

    public static void recreate(SQLiteDatabase db) {
        createView(db);
    }

    private static void createView(SQLiteDatabase db) {
        // Left joins keep a status row whose message or user is missing, with nulls on that side;
        // a missing message gives a null _mid, so all such rows fall into a single null group in
        // grouped_participant_status_view. Unqualified columns must each exist in only one of the
        // three tables, or SQLite rejects the name as ambiguous.
        String participantStatusMessagesUsersSql = "create view participant_status_messages_users as " +
                "select " + SqlHelper.qualifyColumn("room_participant_status", "_id") + ","+
                SqlHelper.qualifyColumn("room_participant_status", "_id")
                + " as _iid, " +
                "status_message_id, " +
                "status_participant_id, " +
                "role, " +
                SqlHelper.qualifyColumn("messages", "_id")
                + " as _mid, " +
                "message_id, " +
                "containing_room_id, " +
                "actor_id, " +
                "message_type, " +
                "message_origin, " +
                "time_stamp, " +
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
                " from room_participant_status" +
                " left join messages" +
                " on " + SqlHelper.qualifyColumn("room_participant_status", "status_message_id") + "=" + SqlHelper.qualifyColumn("messages", "_id") +
                " left join users" +
                " on " + SqlHelper.qualifyColumn("room_participant_status", "status_participant_id") + "=" + SqlHelper.qualifyColumn("users", "_id");
        // Dropping first lets the same code serve both a fresh create and a later recreate.
        SqlHelper.dropViewAndCreate(db, "participant_status_messages_users", participantStatusMessagesUsersSql);
    }
}
