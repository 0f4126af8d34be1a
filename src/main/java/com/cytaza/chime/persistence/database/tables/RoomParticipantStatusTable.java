/*
 * Defines the room_participant_status table together with its participant_status index, both built
 * through SqlHelper.dropIndexTableAndCreate on creation and on rebuild.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class RoomParticipantStatusTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        // The unique index allows one status row per participant per message, so a second row for
        // the same pair violates it; rows cascade away with their message or user.
        com.cytaza.chime.persistence.schema.SqlHelper.dropIndexTableAndCreate(db, "room_participant_status",
                "create table room_participant_status(_id integer primary key autoincrement, status_message_id integer not null references messages(_id) on delete cascade, status_participant_id integer not null references users(_id) on delete cascade, role text);",

                "participant_status",
                "create unique index participant_status on room_participant_status (status_message_id, status_participant_id);"
        );
    }
}
