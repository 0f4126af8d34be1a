/*
 * Exercises the conversation, roster and attachment content providers directly through the
 * ContentResolver, without a server. storeRooms inserts two users and two group rooms, each with
 * both users as participants and one message. Each test then inserts rows, calls provider methods
 * whose Bundle keys carry the KEY prefix, updates and deletes, and reads results back through
 * column, count and inbox. rejected checks which of query, insert, update and delete a URI
 * refuses. It counts an IllegalArgumentException as a refused route, while an SQLException means
 * the route is served but the row is invalid.
 */
package com.cytaza.chime.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;

import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The three providers answer the URIs and calls that the sync adapters and the screens use. */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {
    /**
     * Prefix of every Bundle key passed into a provider call and read from its result.
     */
    private static final String KEY = "com.cytaza.chime.persistence.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final ConversationUris rooms = new ConversationUris(app);
    private final RosterUris roster = new RosterUris(app);
    private final AttachmentUris attachments = new AttachmentUris(app);
    /**
     * Row ids, taken from the insert URI's last path segment, as opposed to the "plans" and
     * "lunch" room_ids. Some arguments take row ids, such as ROOM_ID_LIST and getRoomDraftsUri,
     * while others take room_ids.
     */
    private String plans;
    private String lunch;

    /** Ann (signed in) and Bob; "Plans" with an unread message from Bob, "Lunch" with one of Ann's. */
    @Before
    public void storeRooms() {
        // Ann has logged_in_user 1, which marks her as the signed-in user.
        resolver.bulkInsert(roster.getUsersUri(), new ContentValues[]{user("ann", 1), user("bob", 0)});
        // Plans gets Bob's message at 1000 and Lunch gets Ann's at 2000, so Lunch is newer and
        // inbox() lists it first.
        plans = room("plans", "Plans", "bob", 1000);
        lunch = room("lunch", "Lunch", "ann", 2000);
    }

    @Test
    public void conversationProviderHidesAndMarksRoomsReadAndKeepsDrafts() {
        ContentValues inbox = new ContentValues();
        // Queues an inbox row for plans-1, as a shown notification does.
        inbox.put("message_id", "plans-1");
        inbox.put("room_id", "plans");
        resolver.insert(rooms.getInboxUri(), inbox);
        Bundle recent = new Bundle();
        recent.putString(KEY + "ROOM_URI", rooms.getRoomUri("plans").toString());
        // update_recent_message takes the room URI and reports ROWS_UPDATED. Only Plans has been
        // updated, so it shows Bob as last sender while Lunch's user_id reads null.
        assertEquals(1, resolver.call(rooms.getRootUri(), "update_recent_message", null, recent).getLong(KEY + "ROWS_UPDATED"));
        assertEquals(List.of("Lunch|null|1", "Plans|bob|1"), inbox());

        // only a room with unread messages from others is marked read (and its receipt queued)
        Bundle read = new Bundle();
        // Both row ids are passed. Plans has an unread message from Bob, so it drops to 0. Lunch
        // keeps its stored count of 1, because its only message is Ann's own.
        read.putString(KEY + "ROOM_ID_LIST", plans + "," + lunch);
        read.putString(KEY + "CURRENT_USER_CHIME_ID", "ann");
        resolver.call(rooms.getRootUri(), "mark_rooms_read_method", null, read);
        assertEquals(List.of("Lunch|null|1", "Plans|bob|0"), inbox());
        // Marking Plans read records plans-1 as the last read message and sets _rlocal to 1.
        assertEquals("plans-1|1", column(rooms.getRoomUri("plans"), "last_read_message_id") + "|"
                + column(rooms.getRoomUri("plans"), "_rlocal"));
        // Marking read also empties the inbox table.
        assertEquals(0, count(rooms.getInboxUri()));
        // a later message from Bob is unread again, a later one of Ann's is not
        resolver.bulkInsert(rooms.getRoomMessagesUri("plans"), new ContentValues[]{message("plans-2", "bob", 3000), message("plans-3", "ann", 4000)});
        Bundle unread = new Bundle();
        unread.putString(KEY + "ROOM_MESSAGES_URI", rooms.getRoomMessagesUri("plans").toString());
        // The recount gives Plans 1: plans-2 is Bob's and comes after the last read plans-1, while
        // plans-3 is Ann's own.
        resolver.call(rooms.getRootUri(), "update_unread_counts", null, unread);
        assertEquals("1", column(rooms.getRoomUri("plans"), "room_unread_count"));

        Bundle hide = new Bundle();
        hide.putString(KEY + "ROOM_ID_LIST", lunch);
        // Hiding Lunch by its row id drops it from inbox(), whose selection skips hidden rooms.
        resolver.call(rooms.getRootUri(), "hide_rooms_method", null, hide);
        assertEquals(List.of("Plans|bob|1"), inbox());
        resolver.call(rooms.getRootUri(), "unhide_rooms_method", null, hide);
        assertEquals(2, inbox().size());
        // An unknown method name makes call return null rather than throw.
        assertNull(resolver.call(rooms.getRootUri(), "no_such_method", null, hide));

        // The drafts URI is built from the room's row id.
        Uri drafts = rooms.getRoomDraftsUri(plans);
        ContentValues draft = new ContentValues();
        draft.put("text_content", "see you at");
        resolver.insert(drafts, draft);
        assertEquals("see you at", column(drafts, "text_content"));
        resolver.delete(drafts, null, null);
        assertEquals(0, count(drafts));

        // the recipient field's group suggestions: groups with the chosen people, by subject or member name
        Uri filter = rooms.getFilterRoomsUri().buildUpon().appendQueryParameter("filterText", "lun")
                .appendQueryParameter("filterUserList", "bob").build();
        assertEquals(1, count(filter));
        assertEquals("Lunch", column(filter, "subject"));

        // deleting a room takes its messages along
        resolver.delete(rooms.getRoomUri("lunch"), null, null);
        assertEquals(1, inbox().size());
        assertEquals(null, column(rooms.getMessageUri("lunch-1"), "text_content"));
        // An unknown path under the root is refused for all four operations.
        assertEquals(List.of("query", "insert", "update", "delete"), rejected(rooms.getRootUri().buildUpon().appendPath("nothing").build()));
        // A single room URI serves query, update and delete and refuses only insert.
        assertEquals(List.of("insert"), rejected(rooms.getRoomUri("plans")));
    }

    @Test
    public void rosterProviderUpdatesAndDeletesUsersAndDomains() {
        // Builds Bob's row URI from the _id column appended under the users URI.
        Uri bobRow = roster.getUsersUri().buildUpon().appendPath(column(roster.getUserUri("bob"), "_id")).build();
        ContentValues title = new ContentValues();
        title.put("title", "Chef");
        // a row URI adds the caller's selection to its own
        assertEquals(0, resolver.update(bobRow, title, "logged_in_user=?", new String[]{"1"}));
        assertEquals(1, resolver.update(bobRow, title, "logged_in_user=?", new String[]{"0"}));
        assertEquals("Chef", column(bobRow, "title"));

        // a.org is inserted twice. After b.org is deleted, one row is left, so the repeated insert
        // did not add a second row.
        for (String name : new String[]{"a.org", "b.org", "a.org"}) {
            ContentValues domain = new ContentValues();
            domain.put("domain", name);
            resolver.insert(roster.getDomainsUri(), domain);
        }
        assertEquals(1, resolver.delete(roster.getDomainsUri(), "domain=?", new String[]{"b.org"}));
        assertEquals("a.org", column(roster.getDomainsUri(), "domain"));
        assertEquals(1, count(roster.getDomainsUri()));

        // a user removed from the roster leaves the rooms and takes the messages along
        assertEquals(1, resolver.delete(roster.getUsersUri(), "user_id=?", new String[]{"bob"}));
        assertEquals(null, column(roster.getUserUri("bob"), "user_id"));
        assertEquals(1, count(rooms.getRoomParticipantsUri(plans)));
        assertEquals(null, column(rooms.getMessageUri("plans-1"), "text_content"));
        // Uri.Builder.path replaces the whole path, so this URI has only "nothing" under the
        // authority.
        assertEquals(List.of("query", "insert", "update", "delete"), rejected(roster.getUsersUri().buildUpon().path("nothing").build()));
        // A single user URI refuses insert and delete.
        assertEquals(List.of("insert", "delete"), rejected(roster.getUserUri("ann")));
        // The domains URI refuses only update.
        assertEquals(List.of("update"), rejected(roster.getDomainsUri()));
    }

    @Test
    public void attachmentsProviderTracksUploadsAndDownloads() {
        // _mid is the message's internal row key, not the "plans-1" message_id; the upload and
        // download rows point at it.
        String message = column(rooms.getMessageUri("plans-1"), "_mid");
        ContentValues upload = new ContentValues();
        upload.put("upload_message_id", message);
        upload.put("upload_room_id", "plans");
        upload.put("upload_type", "text/plain");
        upload.put("upload_file_name", "agenda.txt");
        upload.put("upload_local_uri", "file:///agenda.txt");
        upload.put("upload_state", AttachmentUris.UploadStatus.PENDING.getValue());
        upload.put("upload_created", 1000);
        // Insert returns the new row's URI, which the update and delete below address.
        Uri uploadUri = resolver.insert(attachments.getUploadsUri(), upload);
        ContentValues progress = new ContentValues();
        progress.put("uploaded_byte_count", 6);
        // The row is still PENDING, so the state selection matches it and one row is updated.
        assertEquals(1, resolver.update(uploadUri, progress, "upload_state=?",
                new String[]{String.valueOf(AttachmentUris.UploadStatus.PENDING.getValue())}));
        // column reads the first row of the whole uploads URI, which here holds only this upload.
        assertEquals("6", column(attachments.getUploadsUri(), "uploaded_byte_count"));

        ContentValues download = new ContentValues();
        download.put("download_message_id", message);
        // Links the download to the room's row id. Deleting that room below takes the download
        // along.
        download.put("download_room_id", plans);
        download.put("download_manager_id", 7);
        download.put("download_state", AttachmentUris.DownloadStatus.PENDING.getValue());
        Uri downloadUri = resolver.insert(attachments.getDownloadsUri(), download);
        ContentValues done = new ContentValues();
        done.put("download_state", AttachmentUris.DownloadStatus.COMPLETED.getValue());
        // Updates by download_manager_id through the collection URI rather than the row URI.
        assertEquals(1, resolver.update(attachments.getDownloadsUri(), done, "download_manager_id=?", new String[]{"7"}));
        assertEquals(String.valueOf(AttachmentUris.DownloadStatus.COMPLETED.getValue()), column(downloadUri, "download_state"));

        assertEquals(1, resolver.delete(uploadUri, null, null));
        assertEquals(0, count(attachments.getUploadsUri()));
        // a deleted room takes its downloads along
        resolver.delete(rooms.getRoomUri("plans"), null, null);
        assertEquals(0, count(attachments.getDownloadsUri()));
        assertEquals(List.of("query", "insert", "update", "delete"), rejected(attachments.getUploadsUri().buildUpon().path("nothing").build()));
        // An upload row URI refuses only insert.
        assertEquals(List.of("insert"), rejected(uploadUri));
    }

    /** The operations of query, insert, update and delete that the provider rejects on the URI. */
    private List<String> rejected(Uri uri) {
        ContentValues values = new ContentValues();
        // _id -1 matches no row, so a served query, update or delete leaves the stored data alone.
        values.put("_id", -1);
        // LinkedHashMap keeps the order query, insert, update, delete, so the result can be
        // compared with List.of in that order.
        Map<String, Runnable> calls = new LinkedHashMap<>();
        // The cursor is closed at once; only whether the query throws matters here.
        calls.put("query", () -> resolver.query(uri, null, "_id=-1", null, null).close());
        calls.put("insert", () -> resolver.insert(uri, values));
        calls.put("update", () -> resolver.update(uri, values, "_id=-1", null));
        calls.put("delete", () -> resolver.delete(uri, "_id=-1", null));
        List<String> rejected = new ArrayList<>();
        for (Map.Entry<String, Runnable> call : calls.entrySet()) {
            try {
                call.getValue().run();
            } catch (IllegalArgumentException e) {
                rejected.add(call.getKey());
            } catch (SQLException e) {
                // the route is served; the row is not valid
            }
        }
        return rejected;
    }

    /** The rooms as the conversations tab loads them: subject, last sender, unread count. */
    private List<String> inbox() {
        // Selects rooms that are neither hidden nor carrying the HIDE_ROOM bit in _rlocal.
        String selection = "hidden=0 AND (_rlocal & " + ConversationUris.RoomUpdateFlag.HIDE_ROOM.getValue() + ")=0";
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(rooms.getRoomsUri(), null, selection, null,
                "CASE WHEN time_stamp <> 0 THEN time_stamp ELSE updated END DESC")) {
            while (c.moveToNext()) {
                // A null user_id concatenates as "null", which is why Lunch reads "Lunch|null|1".
                rows.add(c.getString(c.getColumnIndexOrThrow("subject")) + "|" + c.getString(c.getColumnIndexOrThrow("user_id"))
                        + "|" + c.getInt(c.getColumnIndexOrThrow("room_unread_count")));
            }
        }
        return rows;
    }

    private ContentValues user(String id, int loggedIn) {
        // first_name is the id itself, which the filter test above relies on.
        ContentValues v = new ContentValues();
        v.put("user_id", id);
        v.put("first_name", id);
        v.put("email", id + "@cytaza.com");
        v.put("logged_in_user", loggedIn);
        return v;
    }

    /** A group of Ann and Bob with one text message, stored as the conversation sync stores it; returns the row id. */
    private String room(String id, String subject, String actor, long time) {
        ContentValues room = new ContentValues();
        room.put("room_id", id);
        room.put("subject", subject);
        room.put("room_type", "GROUP");
        // Every room starts with an unread count of 1.
        room.put("room_unread_count", 1);
        room.put("updated", time);
        // The row id is the insert URI's last path segment.
        String rowId = resolver.insert(rooms.getRoomsUri(), room).getLastPathSegment();
        for (String participant : new String[]{"ann", "bob"}) {
            ContentValues p = new ContentValues();
            p.put("participant_id", participant);
            // Participants are inserted under the room_id URI, not the row id.
            resolver.insert(rooms.getRoomParticipantsUri(id), p);
        }
        // The single message's id is the room id plus "-1", as in "plans-1".
        resolver.bulkInsert(rooms.getRoomMessagesUri(id), new ContentValues[]{message(id + "-1", actor, time)});
        return rowId;
    }

    private ContentValues message(String id, String actor, long time) {
        ContentValues m = new ContentValues();
        m.put("message_id", id);
        m.put("actor_id", actor);
        m.put("message_type", ConversationUris.MessageType.TEXT.name());
        m.put("time_stamp", time);
        m.put("text_content", "text of " + id);
        return m;
    }

    private String column(Uri uri, String column) {
        try (Cursor c = resolver.query(uri, new String[]{column}, null, null, null)) {
            // Returns null when no row matches, which the tests use to check that a row was
            // deleted.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
