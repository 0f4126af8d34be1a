/*
 * Defines the users table, created and rebuilt through SqlHelper.dropTableAndCreate.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class UsersTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        // user_id is unique for each row. Name, avatar, title, department and local_avatar_uri
        // default to an empty string instead of null, so reads of those columns need no null
        // check. Status flags such as verified, invited and logged_in_user default to 0, while
        // active starts at 1. email is not null and has no default, so every insert must supply
        // it.
        com.cytaza.chime.persistence.schema.SqlHelper.dropTableAndCreate(db, "users",
                "create table users(_id integer primary key autoincrement, user_id text unique not null, logged_in_user int not null default 0, first_name text not null default '', last_name text not null default '', formatted_name text, avatar text not null default '', title text not null default '', department text not null default '', verified int not null default 0, active int not null default 1, edited int not null default 0, invited int not null default 0, imported int not null default 0, _abuse_reported int not null default 0, local_avatar_uri text not null default '', temporary_avatar_file int default 0, _ulocal int default 0, phone_number text, work_phone_number text, created int, modified int, verified_timestamp int, email text key not null);");
    }
}
