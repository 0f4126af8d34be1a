/*
 * Defines the uploads table of attachment uploads, created and rebuilt through
 * SqlHelper.dropTableAndCreate.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class UploadsTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        // Each upload cascades away with its message. upload_file_size defaults to -1 and
        // upload_state to 1. upload_created, upload_type, upload_room_id, upload_file_name and
        // upload_local_uri are not null and, except for none of them, have no default, so every
        // insert must supply them.
        com.cytaza.chime.persistence.schema.SqlHelper.dropTableAndCreate(db, "uploads",
                "create table uploads(_id integer primary key autoincrement, upload_message_id integer not null references messages(_id) on delete cascade, upload_type text not null, upload_room_id text not null, upload_url text, upload_file_path text, upload_file_name text not null, upload_file_size int not null default -1, upload_verified int not null default 0, upload_rejection_reason int not null default 0, uploaded_byte_count int not null default 0, upload_state int not null default 1, upload_created int not null, upload_url_expiration int, upload_local_uri text not null);");
    }
}
