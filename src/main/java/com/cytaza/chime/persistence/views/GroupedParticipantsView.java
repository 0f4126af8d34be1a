/*
 * Defines grouped_participants_view, which groups participants_rooms_users by room (_rid) so each
 * room yields one row. Participant fields become '-=-=-' or comma separated lists, and the room's
 * own columns pass through unaggregated. create and recreate both drop and rebuild the view, and
 * RoomsMessagesUsersView reads its rows.
 */
package com.cytaza.chime.persistence.views;

import android.database.sqlite.SQLiteDatabase;

import com.cytaza.chime.persistence.schema.SqlHelper;

public class GroupedParticipantsView {
    public static void create(SQLiteDatabase db) {
        createView(db);
    }

    public static void recreate(SQLiteDatabase db) {
        createView(db);
    }

    private static void createView(SQLiteDatabase db) {
        // The room columns come out the same for every row of a group, because grouping is by the
        // room's _id, so they can be selected without aggregation. For a room whose participants
        // are Ann and Bo, __first_name_list is 'Ann-=-=-Bo' (in no fixed order), and
        // __user_id_list is their two user_id values joined by a comma.
        String groupedParticipantsViewSql = "create view grouped_participants_view as " +
                "select group_concat(first_name, '-=-=-') as __first_name_list, " +
                "group_concat(last_name, '-=-=-') as __last_name_list, " +
                "group_concat(title, '-=-=-') as __title_list, " +
                "group_concat(has_muted) as __has_muted_list, " +
                "group_concat(email, '-=-=-') as __email_list, " +
                "group_concat(avatar, '-=-=-') as __avatar_list, " +
                "group_concat(local_avatar_uri, '-=-=-') as __local_avatar_list, " +
                "group_concat(user_id) as __user_id_list, " +
                "group_concat(active) as __active_list, " +
                "group_concat(invited) as __invited_list, " +
                "group_concat(verified) as __verified_list, " +
                "group_concat(imported) as __imported_list, " +
                "group_concat(_abuse_reported) as __abuse_reported_list, " +
                "group_concat(_uid) as __uid_list, " +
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
                "org_id " +
                "from participants_rooms_users " +
                "group by _rid";
        SqlHelper.dropViewAndCreate(db, "grouped_participants_view", groupedParticipantsViewSql);
    }
}
