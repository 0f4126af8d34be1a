package com.cytaza.chime.common.store;

import android.database.Cursor;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class CursorUtils {

    /**
     * Gets a list of string values from a column in a result cursor.
     *
     * @param cursor the result cursor.
     * @param columnName the name of the column in the result cursor.
     * @return the list of string values in the result cursor.
     */
    public static List<String> getStringList(Cursor cursor, String columnName) {
        // Always starts from the first row, leaves the cursor past the last row and does not close
        // it. A missing column or an empty cursor gives an empty list.
        ImmutableList.Builder<String> lb = ImmutableList.builder();
        int columnIndex = cursor.getColumnIndex(columnName);
        if ((columnIndex != -1) && cursor.moveToFirst()) {
            do {
                String value = cursor.getString(columnIndex);
                lb.add(value);
            } while(cursor.moveToNext());
        }
        return lb.build();
    }

    /**
     * Gets a list of long integer values from a column in a result cursor.
     *
     * @param cursor the result cursor.
     * @param columnName the name of the column in the result cursor.
     * @return the list of long integer values in the result cursor.
     */
    public static List<Long> getLongList(Cursor cursor, String columnName) {
        // Same traversal as getStringList: starts at the first row, moves the cursor and leaves
        // closing it to the caller.
        ImmutableList.Builder<Long> lb = ImmutableList.builder();
        int columnIndex = cursor.getColumnIndex(columnName);
        if ((columnIndex != -1) && cursor.moveToFirst()) {
            do {
                long value = cursor.getLong(columnIndex);
                lb.add(value);
            } while(cursor.moveToNext());
        }
        return lb.build();
    }

    /**
     * Picks a string from a cursor with the given column name. If the column is not found, null will be returned.
     * @param cursor the result cursor.
     * @param columnName the name of the column in the result cursor.
     * @return String value or null.
     */
    public static String getString(Cursor cursor, String columnName) {
        return getString(cursor, columnName, null);
    }

    /**
     * Picks a string from a cursor with the given column name. If the column is not found, the defaultValue will be returned.
     * @param cursor the result cursor.
     * @param columnName the name of the column in the result cursor.
     * @param defaultValue The value to return if the column is not found.
     * @return String value or the defaultValue if the column was not found.
     */
    public static String getString(Cursor cursor, String columnName, String defaultValue) {
        // Reads the current row, so the caller must have moved the cursor onto a row first. A null
        // cursor throws rather than returning defaultValue.
        if (cursor == null) {
            throw new IllegalArgumentException();
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        // defaultValue covers only a missing column, not a NULL value in a column that is present.
        if(columnIndex != -1) {
            return cursor.getString(columnIndex);
        }
        return defaultValue;
    }

    /**
     * Picks an int from a cursor with the given column name. If the column is not found, 0 will be returned.
     * @param cursor the result cursor.
     * @param columnName the name of the column in the result cursor.
     * @return int value.
     */
    public static int getInt(Cursor cursor, String columnName) {
        return getInt(cursor, columnName, 0);
    }

    /**
     * Picks an int from a cursor with the given column name. If the column is not found, the defaultValue will be returned.
     * @param cursor the result cursor.
     * @param columnName the name of the column in the result cursor.
     * @param defaultValue The value to return if the column is not found.
     * @return int value or the defaultValue if the column was not found.
     */
    public static int getInt(Cursor cursor, String columnName, int defaultValue) {
        // A null cursor throws rather than returning defaultValue.
        if (cursor == null) {
            throw new IllegalArgumentException();
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        // As in getString, the current row is read and defaultValue covers only a missing column.
        if(columnIndex != -1) {
            return cursor.getInt(columnIndex);
        }
        return defaultValue;
    }

    /**
     * Picks a long int from a cursor with the given column name. If the column is not found, 0 will be returned.
     * @param cursor the result cursor.
     * @param columnName the name of the column in the result cursor.
     * @return long int value.
     */
    public static long getLong(Cursor cursor, String columnName) {
        return getLong(cursor, columnName, 0L);
    }

    /**
     * Picks a long int from a cursor with the given column name. If the column is not found, the defaultValue will be returned.
     * @param cursor the result cursor.
     * @param columnName the name of the column in the result cursor.
     * @param defaultValue The value to return if the column is not found.
     * @return long int value or the defaultValue if the column was not found.
     */
    public static long getLong(Cursor cursor, String columnName, long defaultValue) {
        // A null cursor throws rather than returning defaultValue.
        if (cursor == null) {
            throw new IllegalArgumentException();
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        // As in getString, the current row is read and defaultValue covers only a missing column.
        if(columnIndex != -1) {
            return cursor.getLong(columnIndex);
        }
        return defaultValue;
    }

}
