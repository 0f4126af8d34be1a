/*
 * Checks that a push handed to the app's push-listener service becomes a system notification, and
 * that pushes for another recipient, marked silent, or sent by the signed-in user do not. Before
 * each test a StubServer is started, and afterwards the app process is ended and the server shut
 * down. signInAndReceive has to run first in a test, because it sets the ann, bob and room fields
 * that the push data is built from. push delivers the data as a started service Intent. The result
 * is then read back from Robolectric's shadow NotificationManager and from the inbox content URI.
 */
package com.cytaza.chime.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.common.providers.ConversationUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Pushes delivered to the GCM listener service become notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Replaced with a freshly started server before every test.
     */
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These ids stay null until signInAndReceive has run in the current test.
     */
    private String ann;
    private String bob;
    private String room;

    @Before
    public void startServer() throws Exception {
        // Every test starts its server on the same DEFAULT_PORT, so stopServer has to shut the
        // previous one down.
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    /** Ann signs in and leaves the app (so no socket carries Bob's messages); Bob writes to her. */
    private String signInAndReceive(String text) throws Exception {
        // Bob is created at the server before Ann signs in, so he is already there when the app
        // syncs after sign-in.
        bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        host.leave();
        // host.signIn hands back an Activity, not an id, so Ann's id is looked up at the server
        // afterwards.
        ann = server.userId("ann.lee@cytaza.com");
        room = server.directRoomId(ann, bob);
        // Returns the id of the posted message, which server.pushData needs to describe the push.
        return server.postMessage(bob, room, text);
    }

    /** GCM hands the push to the app's listener service, as Google Play services does. */
    private Activity push(Map<String, String> data) throws Exception {
        // Uses the platform's GCM receive action, limited by setPackage to this app, so the start
        // resolves to the listener service the app declares.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Gives the Intent the "from" sender extra that a delivered push carries.
        intent.putExtra("from", "gcm-sender");
        // Each payload key becomes its own string extra, which is how push data reaches a
        // listener.
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        // Under Robolectric startService only records the start, so host.runStartedServices is
        // what actually runs the listener.
        app.startService(intent);
        return host.runStartedServices();
    }

    private Notification notification() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first posted notification is returned, or null when none is shown; the tests
        // never expect more than one.
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** The listener handles a push on a worker thread of its own, so the notification may come a little later. */
    private Notification awaitNotification() throws Exception {
        // Settles at most 20 times and stops as soon as a notification appears. If none comes, the
        // null result makes the caller's assertNotNull fail instead of the test hanging.
        for (int i = 0; i < 20 && notification() == null; i++) {
            host.settle();
        }
        return notification();
    }

    private int inboxCount() {
        // Counts the rows of the inbox URI; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(new ConversationUris(app).getInboxUri(), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void pushPostsNotificationThatOpensTheConversationAndSwipeClearsTheInbox() throws Exception {
        String message = signInAndReceive("Lunch at noon?");

        // The push data names Ann as the recipient of Bob's message in their direct room.
        push(server.pushData(ann, room, message));

        Notification n = awaitNotification();
        assertNotNull(n);
        assertEquals("Bob Ray", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lunch at noon?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Showing the notification also leaves exactly one inbox row.
        assertEquals(1, inboxCount());

        // The shadow of the content PendingIntent gives back the Intent it wraps, so its target
        // and extras can be checked.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(room, open.getStringExtra("ROOM_CHIME_ID"));
        assertTrue(open.getBooleanExtra("OPEN_FROM_NOTIFICATION", false));

        // Sending the delete intent acts like swiping the notification away; the settle lets that
        // run before the inbox is checked again.
        n.deleteIntent.send();
        host.settle();
        assertEquals(0, inboxCount());
    }

    @Test
    public void pushesForAnotherRecipientSilentOrOwnPostNothing() throws Exception {
        String first = signInAndReceive("For Bob's eyes");
        Map<String, String> other = server.pushData(ann, room, first);
        // Overwrites the recipient with Bob's id, so the push is addressed to someone other than
        // the signed-in user.
        other.put("recipient", bob);
        push(other);
        // notification() reports the first notification ever posted, so each later assertNull also
        // shows that none of the earlier pushes posted one.
        assertNull(notification());

        Map<String, String> silent = server.pushData(ann, room, server.postMessage(bob, room, "Quietly"));
        silent.put("silent", "true");
        push(silent);
        assertNull(notification());

        // This message is posted by Ann herself.
        push(server.pushData(ann, room, server.postMessage(ann, room, "My own words")));
        assertNull(notification());

        // A normal push after the three ignored ones must still produce a notification.
        push(server.pushData(ann, room, server.postMessage(bob, room, "Now loud")));
        assertNotNull(awaitNotification());
    }
}
