/*
 * Each test starts a StubServer on the default port, and afterwards ends the app process through
 * AppHost and shuts the server down. The first test drives the UI: it signs in, selects the tab at
 * index 3, taps the first card of the public groups grid, and then checks that a dialog is showing
 * and that no room row is stored. The second signs in, has the server refuse the client version,
 * leaves the app, then hands the app a push intent and polls the notification manager for
 * notification id 57.
 */
package com.cytaza.chime.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.UpdateActivity;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.fragments.PublicGroupsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;

/** An error the sync adapter meets reaches the user as a dialog, or a notification when no screen is up. */
@RunWith(RobolectricTestRunner.class)
public class AsyncErrorTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    /** Taps the first card of the Public groups tab with a finger; the app goes on by itself. */
    private static void tapFirstPublicGroup(Activity main) {
        RecyclerView grid = null;
        // Keeps the last PublicGroupsFragment found; if none is attached, grid stays null and the
        // tap throws a NullPointerException.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof PublicGroupsFragment) {
                grid = f.getView().findViewById(R.id.groups_recycler_view);
            }
        }
        // Child 0 is the first laid-out card, which is the first group only while the grid is
        // scrolled to its top.
        View card = grid.getChildAt(0);
        // The card's position is relative to the grid, matching the grid's own touch coordinates;
        // a card at x 0 with width 300 is tapped at x 150.
        float x = card.getX() + card.getWidth() / 2f;
        float y = card.getY() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, both sent to the grid, form a tap the
        // grid's click handling sees; the final 0 is the meta state.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void joiningAFullGroupShowsTheParticipantLimitDialogAndDropsTheRoom() throws Exception {
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        // Bob and these 99 users fill the group, so Ann's join runs into the participant limit
        // that the dialog reports.
        String[] members = new String[99];
        for (int i = 0; i < members.length; i++) {
            members[i] = server.createUser("user" + i + "@cytaza.com", "User", "No" + i);
        }
        String room = server.createGroup(bob, "Full house", true, members);
        Activity main = host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        ((TabLayout) main.findViewById(R.id.main_activity_sliding_tab_layout)).getTabAt(3).select();
        host.settle();

        tapFirstPublicGroup(main);
        // settle returning main shows that no new screen opened; the error appears as a dialog
        // over the main activity.
        assertEquals(main, host.settle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.participant_limit_join_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        try (Cursor c = app.getContentResolver().query(new ConversationUris(app).getRoomUri(room), null, null, null, null)) {
            // The room's URI returns no row, so nothing from the refused join is left in the
            // conversations provider.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void updateRequiredOutsideTheAppIsANotification() throws Exception {
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        String ann = server.createUser("ann.lee@cytaza.com", "Ann", "Lee");
        String room = server.directRoomId(ann, bob);
        server.postMessage(bob, room, "Hello");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        // the update check drops version news within five seconds of the last (sign-in's)
        Thread.sleep(5000);
        server.unsupportClient("2.0.0", "2.0.0");
        host.settle();
        host.leave();

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        push.putExtra("from", "gcm-sender");
        // The server's push payload for Bob's new "Hi" message is copied into string extras, so
        // the intent carries that payload.
        for (Map.Entry<String, String> e : server.pushData(ann, room, server.postMessage(bob, room, "Hi")).entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
        }
        // startService only queues the push intent; runStartedServices is what runs it.
        app.startService(push);
        host.runStartedServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Settles at most 20 times, stopping as soon as notification 57 exists; if it never
        // appears, the read below gets null and the test fails.
        for (int i = 0; i < 20 && shadowOf(manager).getNotification(57) == null; i++) {
            host.settle();
        }
        Notification notification = shadowOf(manager).getNotification(57);
        assertEquals(app.getString(R.string.notification_update_required_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notification_update_required_text, app.getString(R.string.app_name)),
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The saved content intent targets UpdateActivity, so tapping the notification opens the
        // update screen.
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
