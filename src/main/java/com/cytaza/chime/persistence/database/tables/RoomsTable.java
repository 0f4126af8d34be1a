/*
 * Defines the rooms table, built by the same SqlHelper.dropTableAndCreate call on creation and on
 * rebuild.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class RoomsTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        // room_id is the unique text key that other code matches on. A new row starts with
        // _fetch_needed 1 and with _fetched_all, _sync_state, muted, hidden and public at 0,
        // unless values are given on insert.
        com.cytaza.chime.persistence.schema.SqlHelper.dropTableAndCreate(db, "rooms",
                "create table rooms(_id integer primary key autoincrement, room_id text unique not null, org_id text, room_type text not null, recent_message_id text, recent_participant_ids text, last_read_message_time_stamp integer, last_read_message_id text, published int, subject text, room_unread_count integer, _fetch_needed int default 1, _fetched_all int default 0, _rlocal int default 0, _sync_state integer not null default 0, muted int default 0, hidden int default 0, public int default 0, updated int);");
    }
}
