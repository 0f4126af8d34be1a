/*
 * Checks that the sync adapters keep local data current while the live connection is closed. The
 * first test leaves the connection, makes changes on the stub server and requests a sync. It
 * checks that the user, room and message reach the content providers, then that a pending upload
 * row sends its file as an attachment message. The second test marks the client version
 * unsupported on the server. It checks that the update screen comes up and that later sync
 * requests send no roster or rooms requests over the socket.
 */
package com.cytaza.chime.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.activities.UpdateActivity;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.persistence.util.SyncManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/** The three sync adapters through the host's sync framework, for the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server on the default port, so users, rooms and recorded socket
        // requests never carry over between tests.
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        // Ending the app's process before shutting the server leaves no signed-in state or running
        // sync for the next test.
        host.endProcess();
        server.shutdown();
    }

    @Test
    public void syncsBringRosterRoomsAndMessagesAndUploadAnAttachment() throws Exception {
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        String ann = server.userId("ann.lee@cytaza.com");
        // without the live connection, only the syncs bring what changed on the server
        host.leave();
        // These are created only after the connection is left, so no live push can deliver them
        // and only the sync requested below can.
        String carol = server.createUser("carol.fox@cytaza.com", "Carol", "Fox");
        String group = server.createGroup(carol, "Launch", false, ann);
        String messageId = server.postMessage(carol, group, "Kick-off at 10");

        SyncManager.getInstance(app).requestExpeditedSync();
        host.settle();
        // value returns null when the provider has no row, so a sync that missed the user fails
        // here as "Carol" against null.
        assertEquals("Carol", value(new RosterUris(app).getUserUri(carol), "first_name"));
        assertEquals("Launch", value(new ConversationUris(app).getRoomUri(group), "subject"));
        assertEquals("Kick-off at 10", value(new ConversationUris(app).getMessageUri(messageId), "text_content"));

        // a file queued in the room as the conversation screen queues it
        byte[] bytes = "agenda".getBytes(StandardCharsets.UTF_8);
        File file = new File(app.getCacheDir(), "agenda.txt");
        Files.write(file.toPath(), bytes);
        // The upload reads the file through its file URI, so read permission is granted before the
        // upload is queued.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentValues message = new ContentValues();
        message.put("actor_id", ann);
        message.put("message_id", "local-agenda");
        message.put("_mlocal", true);
        message.put("continuous", false);
        message.put("local_attachment_uri", Uri.fromFile(file).toString());
        message.put("attachment_type", "text/plain");
        message.put("temporary_attachment_file", false);
        message.put("message_type", ConversationUris.MessageType.ATTACHMENT.name());
        message.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        // insert returns the new row's URI; its last path segment is the local message id that the
        // upload row points back to.
        Uri messageUri = app.getContentResolver().insert(new ConversationUris(app).getRoomMessagesUri(group), message);
        ContentValues upload = new ContentValues();
        upload.put("upload_message_id", messageUri.getLastPathSegment());
        upload.put("upload_room_id", group);
        upload.put("upload_local_uri", Uri.fromFile(file).toString());
        upload.put("upload_type", "text/plain");
        upload.put("upload_file_name", "agenda.txt");
        // The size is the encoded byte count, 6 for "agenda", cast to long so the value is stored
        // as a long.
        upload.put("upload_file_size", (long) bytes.length);
        upload.put("upload_state", AttachmentUris.UploadStatus.PENDING.getValue());
        upload.put("upload_created", String.valueOf(System.currentTimeMillis()));
        app.getContentResolver().insert(new AttachmentUris(app).getUploadsUri(), upload);

        // This test relies on this request to send the pending upload; settle waits until the
        // queued work has run.
        SyncManager.getInstance(app).requestDownload();
        host.settle();
        List<String> uploads = server.uploads();
        // Exactly one upload must reach the server, with byte-for-byte the same content as the
        // queued file.
        assertEquals(1, uploads.size());
        assertArrayEquals(bytes, server.uploadedBytes(uploads.get(0)));
        List<JsonObject> messages = server.messages(group);
        // The attachment's message is the newest in the room, so it is taken from the end of the
        // server's list.
        JsonObject last = messages.get(messages.size() - 1);
        assertEquals("chat-attach", last.get("type").getAsString());
        assertEquals(ann, last.get("actor").getAsString());
    }

    @Test
    public void clientTooOldStopsSyncAndStartsTheUpdate() throws Exception {
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        String ann = server.userId("ann.lee@cytaza.com");

        // the update check drops version news within five seconds of the last (sign-in's)
        Thread.sleep(5000);
        server.unsupportClient("2.0.0", "2.0.0");
        host.settle();
        assertEquals(UpdateActivity.class, host.topActivity().getClass());

        // The socket requests recorded so far are counted, so that only requests sent after the
        // update screen are checked below.
        int requests = server.socketRequests(ann).size();
        String carol = server.createUser("carol.fox@cytaza.com", "Carol", "Fox");
        SyncManager.getInstance(app).requestExpeditedSync();
        // a conversation sync that also pages rooms, as the adapter requests the next page
        SyncManager.getInstance(app).requestUpload("force");
        host.settle();
        List<String> later = server.socketRequests(ann);
        later = later.subList(requests, later.size());
        assertFalse(later.toString(), later.contains("roster-request"));
        assertFalse(later.toString(), later.contains("rooms-request"));
        // The new user was never synced, so the roster has no row and value gives null.
        assertEquals(null, value(new RosterUris(app).getUserUri(carol), "first_name"));
    }

    /**
     * Reads one column of the first row at the URI, or null for no row; a null cursor fails the
     * test with the URI as its message.
     */
    private String value(Uri uri, String column) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            assertTrue(uri.toString(), c != null);
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
