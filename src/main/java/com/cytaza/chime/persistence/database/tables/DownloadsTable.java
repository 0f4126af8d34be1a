/*
 * Defines the downloads table, which tracks each attachment download. Both createTable and
 * recreateTable hand its name and create statement to SqlHelper.dropTableAndCreate.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class DownloadsTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        // Each row belongs to one message and one room and is deleted with either by cascade.
        // download_state and downloaded_byte_count start at 0, and download_manager_id must be
        // supplied.
        com.cytaza.chime.persistence.schema.SqlHelper.dropTableAndCreate(db, "downloads",
                "create table downloads(_id integer primary key autoincrement, download_message_id integer not null references messages(_id) on delete cascade, download_room_id integer not null references rooms(_id) on delete cascade, download_manager_id integer not null, download_url text, download_reason int, downloaded_byte_count int not null default 0, download_state int not null default 0, download_url_expiration int, download_local_uri text);");
    }

}
