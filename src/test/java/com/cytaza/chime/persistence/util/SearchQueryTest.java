/*
 * Builds an in-memory SQLite database with the table from UsersTable.createTable and four users,
 * then runs the selection and arguments from SearchQuery.buildClause against it. The database is
 * made before each test and closed after it, and every search returns user ids ordered by user_id
 * so lists compare in a stable order.
 */
package com.cytaza.chime.persistence.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytaza.chime.persistence.database.tables.UsersTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The people search filters the users table with SearchQuery's clause. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchQueryTest {
    private SQLiteDatabase db;

    @Before
    public void createUsers() {
        // A null cursor factory gives an in-memory database that disappears on close.
        db = SQLiteDatabase.create(null);
        UsersTable.createTable(db);
        addUser("u1", "Ann", "Lee", "ann.lee@cytaza.com");
        addUser("u2", "Bob", "Annis", "bob@annex.org");
        addUser("u3", "Carl", "Smith", "carl@mail.annapolis.net");
        addUser("u4", "Dana", "Lee", "dana@cytaza.com");
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void oneTermMatchesNamePrefixesAndEmailParts() {
        // first name "Ann", last name "Annis", domain "annex", sub-domain "annapolis"
        assertEquals(List.of("u1", "u2", "u3"), search("ann"));
        assertEquals(List.of("u1", "u4"), search("lee"));
        // "nn" sits inside "Ann" and "Annis" but starts no name or email part, so nothing matches:
        // terms match prefixes, not substrings.
        assertEquals(List.of(), search("nn"));
    }

    @Test
    public void twoTermsMustBothMatch() {
        assertEquals(List.of("u1"), search("ann lee"));
        // Term order does not matter: "lee dana" finds Dana Lee.
        assertEquals(List.of("u4"), search("lee dana"));
        // "smith" is Carl's last name and "ann" starts a part of his mail domain
        assertEquals(List.of("u3"), search("ann smith"));
        // "bob" matches Bob and "smith" matches Carl, but no single row matches both, so each row
        // must satisfy every term.
        assertEquals(List.of(), search("bob smith"));
    }

    private void addUser(String id, String first, String last, String email) {
        ContentValues values = new ContentValues();
        values.put("user_id", id);
        values.put("first_name", first);
        values.put("last_name", last);
        values.put("email", email);
        // insertOrThrow makes a failed fixture insert fail at setup instead of showing up as a
        // wrong search result.
        db.insertOrThrow("users", null, values);
    }

    private List<String> search(String text) {
        SearchQuery.WhereClause clause = SearchQuery.buildClause(text);
        List<String> ids = new ArrayList<>();
        // The terms reach SQLite as bound selectionArgs, not spliced into the selection text.
        try (Cursor c = db.query("users", new String[]{"user_id"}, clause.selection, clause.selectionArgs,
                null, null, "user_id")) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }
}
