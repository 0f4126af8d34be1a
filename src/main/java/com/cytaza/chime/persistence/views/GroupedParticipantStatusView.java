/*
 * Defines grouped_participant_status_view, which collapses participant_status_messages_users into
 * one row per message (_mid) and turns each participant's fields into lists. create and recreate
 * run the same drop-and-build step, and MessagesUsersRoomsView left-joins this view on _mid.
 */
package com.cytaza.chime.persistence.views;

import android.database.sqlite.SQLiteDatabase;

import com.cytaza.chime.persistence.schema.SqlHelper;

public class GroupedParticipantStatusView {
    public static void create(SQLiteDatabase db) {
        createView(db);
    }

    public static void recreate(SQLiteDatabase db) {
        createView(db);
    }

    private static void createView(SQLiteDatabase db) {
        // Text columns are joined with '-=-=-', so a comma inside a name or title does not split
        // an entry, while id and flag columns use group_concat's default comma. group_concat skips
        // NULL values, so a list can hold fewer entries than its group has rows.
        String participantStatusMessagesUsersSql = "create view grouped_participant_status_view as " +
                "select group_concat(first_name, '-=-=-') as __first_name_list, " +
                "group_concat(last_name, '-=-=-') as __last_name_list, " +
                "group_concat(title, '-=-=-') as __title_list, " +
                "group_concat(role) as __role_list, " +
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
                "_mid " +
                "from participant_status_messages_users " +
                "group by _mid";
        SqlHelper.dropViewAndCreate(db, "grouped_participant_status_view", participantStatusMessagesUsersSql);
    }
}
