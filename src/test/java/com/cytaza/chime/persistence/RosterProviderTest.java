/*
 * Signs in against the fixture's server, which fills the roster tables, then reads domains and
 * users back through the content resolver at the RosterUris addresses. It then writes three local
 * changes (an extra domain, a Bob edit flagged with _ulocal, an unflagged Carol edit), requests a
 * full sync and checks which of them survive. The helpers domains and value each open a cursor in
 * try-with-resources, so every query's cursor is closed even when an assertion fails.
 */
package com.cytaza.chime.persistence;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.conversations.ConversationsFixture;
import com.cytaza.chime.persistence.util.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The roster provider keeps the users and domains the roster sync writes. */
@RunWith(RobolectricTestRunner.class)
public class RosterProviderTest extends ConversationsFixture {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rosterSyncStoresUsersAndDomainsAndKeepsLocalChanges() throws Exception {
        // Carol is created before sign-in so the first sync stores her row, which the unflagged
        // edit below changes.
        String carol = server.createUser("carol.fox@cytaza.com", "Carol", "Fox");
        signIn();
        host.leave();
        RosterUris uris = new RosterUris(app);
        assertEquals(List.of("cytaza.com"), domains(uris));
        assertEquals("Bob", value(uris.getUserUri(bob), "first_name"));
        // Appending the row's _id to the users URI reaches the same row by its local key; the
        // user_id check shows both paths lead to Bob.
        Uri byRow = uris.getUsersUri().buildUpon().appendPath(value(uris.getUserUri(bob), "_id")).build();
        assertEquals(bob, value(byRow, "user_id"));

        ContentValues domain = new ContentValues();
        domain.put("domain", "old.example");
        app.getContentResolver().insert(uris.getDomainsUri(), domain);
        ContentValues edited = new ContentValues();
        edited.put("first_name", "Robert");
        // The _ulocal flag marks the row as changed on the device, which is why "Robert" survives
        // the full sync while Carol's unflagged "Caz" is replaced by the server's "Carol".
        edited.put("_ulocal", true);
        // Exactly one row must change, the one the user URI names.
        assertEquals(1, app.getContentResolver().update(uris.getUserUri(bob), edited, null, null));
        ContentValues stale = new ContentValues();
        stale.put("first_name", "Caz");
        app.getContentResolver().update(uris.getUserUri(carol), stale, null, null);

        // The sync is requested by its action string, and host.settle runs before any assertion
        // reads the tables.
        SyncManager.getInstance(app).requestExpeditedSync("com.cytaza.chime.persistence.FULL_SYNC");
        host.settle();
        // the server's domains replace the local list; a row changed on the device keeps its change
        assertEquals(List.of("cytaza.com"), domains(uris));
        assertEquals("Robert", value(uris.getUserUri(bob), "first_name"));
        assertEquals("Carol", value(uris.getUserUri(carol), "first_name"));
    }

    private List<String> domains(RosterUris uris) {
        List<String> domains = new ArrayList<>();
        // Sorting by domain gives a fixed order for the list comparison.
        try (Cursor c = app.getContentResolver().query(uris.getDomainsUri(), new String[]{"domain"}, null, null, "domain")) {
            while (c.moveToNext()) {
                domains.add(c.getString(0));
            }
        }
        return domains;
    }

    private String value(Uri uri, String column) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // Yields null when the URI matches no row, so a missing user fails the equality check
            // rather than throwing.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
