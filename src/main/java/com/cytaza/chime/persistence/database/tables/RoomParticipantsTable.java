/*
 * Defines the room_participants table and its participant index, both passed to
 * SqlHelper.dropIndexTableAndCreate for creation and rebuild.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class RoomParticipantsTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        // Links users to rooms with their read and receive progress; owner defaults to 0 and
        // has_muted to 0. The unique index on the room and participant pair keeps each user in a
        // room at most once, and rows are deleted by cascade with either the room or the user.
        com.cytaza.chime.persistence.schema.SqlHelper.dropIndexTableAndCreate(db, "room_participants",
                "create table room_participants(_id integer primary key autoincrement, participating_room_id integer not null references rooms(_id) on delete cascade, participant_id integer not null references users(_id) on delete cascade, owner integer not null default 0, has_muted integer default 0, unread_count integer, last_read_time_stamp integer, last_received_time_stamp integer, _plocal integer default 0, last_read_id text, last_received_id text);",

                "participant",
                "create unique index participant on room_participants (participating_room_id, participant_id);"
        );
    }
}
