/*
 * Defines the domains table, one row per distinct domain string, and builds it through the same
 * drop-and-create call for both first creation and rebuilds.
 */
package com.cytaza.chime.persistence.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class DomainsTable {
    public static void createTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        executeCreate(db);
    }

    private static void executeCreate(SQLiteDatabase db) {
        com.cytaza.chime.persistence.schema.SqlHelper.dropTableAndCreate(db, "domains",
                "create table domains(_id integer primary key autoincrement, domain text not null unique);");
    }
}
