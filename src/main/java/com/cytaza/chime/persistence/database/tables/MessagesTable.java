/*
 * Defines the messages table. Both createTable and recreateTable pass its name and create
 * statement to SqlHelper.dropTableAndCreate.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class MessagesTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        // Each message has a unique message_id text and belongs to one room and one actor user;
        // deleting either removes it by cascade. sent_time_stamp and _send_state start at 0, and
        // continuous starts at 1.
        com.cytaza.chime.persistence.schema.SqlHelper.dropTableAndCreate(db, "messages",
                "create table messages(_id integer primary key autoincrement, message_id text unique not null, containing_room_id integer not null references rooms(_id) on delete cascade, actor_id integer not null references users(_id) on delete cascade, message_type text not null, message_origin text, time_stamp int, sent_time_stamp int default 0, text_content text, attachment_type text, attachment_url text, local_attachment_uri text, temporary_attachment_file int default 0, continuous int default 1, room_subject text, file_path text, file_size long, file_name text, _send_state int default 0, _auth_error_count int default 0, _mlocal int default 0);");
    }
}
