/*
 * Static helpers that rebuild schema objects by running a drop-if-exists statement and then the
 * caller's create statement, plus a builder for table-qualified column names used in view SQL.
 */
package com.cytaza.chime.persistence.schema;

import android.database.sqlite.SQLiteDatabase;

public class SqlHelper {

    public static void dropTableAndCreate(SQLiteDatabase db,
                                          String table,
                                          String createSql) {
        db.execSQL("drop table if exists " + table);
        db.execSQL(createSql);
    }

    public static void dropViewAndCreate(SQLiteDatabase db,
                                         String view,
                                         String createSql) {
        db.execSQL("drop view if exists " + view);
        db.execSQL(createSql);
    }

    public static void dropIndexTableAndCreate(SQLiteDatabase db, String table, String tableCreationSql, String indexName, String indexCreationSql) {
        // The index is dropped before its table.
        db.execSQL("drop index if exists " + indexName);
        db.execSQL("drop table if exists " + table);
        db.execSQL(tableCreationSql);
        db.execSQL(indexCreationSql);
    }

    /**
     * Returns "table.column", e.g. qualifyColumn("messages", "_id") gives "messages._id"; the
     * views need this wherever joined tables share a column name such as _id.
     */
    public static String qualifyColumn(String table, String column) {
        return table + "." + column;
    }
}
