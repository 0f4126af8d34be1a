/*
 * Defines the inbox table of room and message id strings, in which each message_id may appear only
 * once; creation and rebuild use the same call.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class InboxTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        com.cytaza.chime.persistence.schema.SqlHelper.dropTableAndCreate(db, "inbox",
                "create table inbox (room_id text not null, message_id text unique not null);");
    }
}
