/*
 * Defines the drafts table, which holds at most one text draft per room because room_id is unique;
 * a draft is removed by cascade when its room is deleted.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class DraftsTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        com.cytaza.chime.persistence.schema.SqlHelper.dropTableAndCreate(db, "drafts",
                "create table drafts (room_id integer not null unique references rooms(_id) on delete cascade, text_content text not null);");
    }
}
