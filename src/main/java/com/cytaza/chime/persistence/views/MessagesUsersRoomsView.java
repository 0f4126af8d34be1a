/*
 * Defines messages_users_rooms, a view with one row per message, left-joined with its author in
 * users, its room in rooms, the per-message participant status lists from
 * grouped_participant_status_view, and any matching uploads and downloads rows. It also computes a
 * per-message unread flag from the room's last read time stamp. Queries on it need
 * grouped_participant_status_view and the participant_status_messages_users view beneath that one
 * to exist. create and recreate both drop and rebuild it.
 */
package com.cytaza.chime.persistence.views;

import android.database.sqlite.SQLiteDatabase;

import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.persistence.schema.SqlHelper;

/**
 * Holds no state; every call re-executes the full drop and create statements against the given
 * database.
 */
public class MessagesUsersRoomsView {
    public static void create(SQLiteDatabase db) {
        createView(db);
    }

    /**
     * Runs exactly the same code as create, so either one can be called whether or not the view
     * already exists.
     */
    public static void recreate(SQLiteDatabase db) {
        createView(db);
    }

    /**
     * unread is 1 only when message_type is ConversationUris.MessageType.TEXT or ATTACHMENT and
     * the room has no last_read_message_time_stamp or the message's time_stamp is later than it;
     * every other type gets 0. Example: a text message stamped 200 in a room read up to 150 gets
     * 1, and one stamped 150 gets 0 because the comparison is strict. A message with no matching
     * room has a null read stamp and counts as unread if its type qualifies. A null time_stamp
     * with a non-null read stamp gives 0.
     */
    private static void createView(SQLiteDatabase db) {
        // messages._id is selected twice, bare and as _mid, so rows keep an _id column while _mid
        // stays distinct from the ids renamed _uid (users), _rid (rooms), _auid (uploads) and
        // _adid (downloads). Unqualified names resolve to whichever joined table has them, so each
        // must exist in only one of those sources, or SQLite rejects it as ambiguous. Each left
        // join emits one row per match, so a message with two uploads rows appears twice, and a
        // message with no upload or download keeps its row with those columns null.
        String sql = "create view messages_users_rooms as select " +
                SqlHelper.qualifyColumn("messages", "_id") + ","+
                SqlHelper.qualifyColumn("messages", "_id")
                + " as _mid, " +
                SqlHelper.qualifyColumn("messages", "message_id")
                + " as message_id, " +
                SqlHelper.qualifyColumn("messages", "containing_room_id")
                + " as containing_room_id, " +
                SqlHelper.qualifyColumn("messages", "actor_id")
                + " as actor_id, " +
                SqlHelper.qualifyColumn("messages", "message_type")
                + " as message_type, " +
                SqlHelper.qualifyColumn("messages", "message_origin")
                + " as message_origin, " +
                SqlHelper.qualifyColumn("messages", "time_stamp")
                + " as time_stamp, " +
                SqlHelper.qualifyColumn("messages", "sent_time_stamp")
                + " as sent_time_stamp, " +
                SqlHelper.qualifyColumn("messages", "text_content") +
                " as text_content, " +
                SqlHelper.qualifyColumn("messages", "attachment_type")
                + " as attachment_type, " +
                SqlHelper.qualifyColumn("messages", "attachment_url")
                + " as attachment_url, " +
                SqlHelper.qualifyColumn("messages", "local_attachment_uri")
                + " as local_attachment_uri, " +
                SqlHelper.qualifyColumn("messages", "temporary_attachment_file")
                + " as temporary_attachment_file, " +
                SqlHelper.qualifyColumn("messages", "continuous")
                + " as continuous, " +
                SqlHelper.qualifyColumn("messages", "room_subject")
                + " as room_subject, " +
                SqlHelper.qualifyColumn("messages", "_mlocal")
                + " as _mlocal, " +
                SqlHelper.qualifyColumn("messages", "_send_state")
                + " as _send_state, " +
                SqlHelper.qualifyColumn("messages", "_auth_error_count")
                + " as _auth_error_count, " +
                SqlHelper.qualifyColumn("messages", "file_name")
                + " as file_name, " +
                SqlHelper.qualifyColumn("messages", "file_path")
                + " as file_path, " +
                SqlHelper.qualifyColumn("messages", "file_size")
                + " as file_size, " +
                "__first_name_list, " +
                "__last_name_list, " +
                "__title_list, " +
                "__role_list, " +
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
                "email, " +
                "logged_in_user, " +
                "local_avatar_uri, " +
                "temporary_avatar_file, " +
                "_ulocal, " +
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
                "upload_message_id, " +
                "upload_room_id, " +
                "upload_type, " +
                "upload_url, " +
                "upload_file_path, " +
                "upload_file_name, " +
                "upload_file_size, " +
                "upload_verified, " +
                "upload_rejection_reason, " +
                "uploaded_byte_count, " +
                "upload_state, " +
                "upload_local_uri, " +
                SqlHelper.qualifyColumn("uploads", "_id") + " as _auid, " +
                "download_message_id, " +
                "download_room_id, " +
                "download_manager_id, " +
                "download_url, " +
                "download_reason, " +
                "downloaded_byte_count, " +
                "download_state, " +
                "download_local_uri, " +
                SqlHelper.qualifyColumn("downloads", "_id") + " as _adid, " +
                " case when message_type IN ('" + ConversationUris.MessageType.TEXT + "','" + ConversationUris.MessageType.ATTACHMENT + "')" +
                " AND (last_read_message_time_stamp is null or time_stamp > last_read_message_time_stamp) " +
                "then 1 else 0 end as unread" +
                " from messages left join users" +
                " on " + SqlHelper.qualifyColumn("messages", "actor_id") + "=" + SqlHelper.qualifyColumn("users", "_id") +
                " left join rooms on " + SqlHelper.qualifyColumn("messages", "containing_room_id") + "=" + SqlHelper.qualifyColumn("rooms", "_id") +
                " left join grouped_participant_status_view on " + SqlHelper.qualifyColumn("messages", "_id") + "=" + SqlHelper.qualifyColumn("grouped_participant_status_view", "_mid") +
                " left join uploads on " + SqlHelper.qualifyColumn("messages", "_id") + "=" + SqlHelper.qualifyColumn("uploads", "upload_message_id") +
                " left join downloads on " + SqlHelper.qualifyColumn("messages", "_id") + "=" + SqlHelper.qualifyColumn("downloads", "download_message_id");
        // Dropping first lets recreate succeed on a database where the view already exists, where
        // a bare create view would fail.
        SqlHelper.dropViewAndCreate(db, "messages_users_rooms", sql);
    }
}
