/*
 * Tests the video call screen against the stub server. call() signs in, sets up a direct room with
 * a posted message and returns the intent that opens that room's call. The first test reaches the
 * call through the conversation options and checks the intent's extras. It then checks that the
 * room key was fetched but the device did not launch. The second test checks three failures:
 * denied permissions show the permissions view, and an unknown room and an organisation without a
 * video portal both show "conference not available".
 */
package com.cytaza.chime.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.VidyoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The call starts from the conversation options' video button and its bottom sheet. The
 * room comes from the stand-in server; the stand-in video device (NullConferenceController) cannot
 * launch, which the app reports as a connection error.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by call() and read by the first test, which goes through the UI rather than the returned
     * intent.
     */
    private String room;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    /**
     * The other user is created before sign-in so that the direct room exists. The message posted
     * in it gives the room list the row the first test opens.
     */
    private Intent call() throws Exception {
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        room = server.directRoomId(server.userId("ann.lee@cytaza.com"), bob);
        server.postMessage(bob, room, "Call me");
        host.settle();
        return new Intent(app, VidyoActivity.class).putExtra("ROOM_CHIME_ID", room);
    }

    @Test
    public void videoButtonStartsTheCallWhichFetchesTheRoomThenTheStandInDeviceDeclinesToLaunch() throws Exception {
        call();
        // Every permission the call needs is granted first, so the call goes on to fetch the room
        // instead of showing the permissions view.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView rooms = host.topActivity().findViewById(android.R.id.list);
        // Opens the first row of the room list, expected to be the direct room set up by call().
        rooms.performItemClick(rooms.getChildAt(0), 0, rooms.getAdapter().getItemId(0));
        Activity chat = host.settle();
        // the options drawer; its slide follows drawn frames, which the host doesn't draw, so it ends at once
        shadowOf(chat).clickMenuItem(R.id.action_settings_conversation_activity_menu);
        ((DrawerLayout) chat.findViewById(R.id.conversation_activity_drawer_layout)).openDrawer(Gravity.RIGHT, false);
        host.settle();
        host.tap(R.id.conversation_options_fragment_video_button);
        // The camera button on the sheet makes the call start with the camera muted, as checked
        // below.
        host.tap(R.id.view_conversation_options_fragment_bottom_sheet_camera_button);
        Activity video = host.tap(R.id.view_conversation_options_fragment_bottom_sheet_join_button);

        assertEquals(VidyoActivity.class, video.getClass());
        assertEquals(room, video.getIntent().getStringExtra("ROOM_CHIME_ID"));
        assertTrue(video.getIntent().getBooleanExtra("VIDYO_MUTE_CAMERA", false));
        // The default given here is true, so the check passes only when the intent really carries
        // false for the microphone.
        assertFalse(video.getIntent().getBooleanExtra("VIDYO_MUTE_MICROPHONE", true));
        // the room key was fetched (no "conference not available"); the stand-in device refuses to launch
        assertTrue(host.texts(video).contains(app.getString(R.string.vidyo_activity_error_connection)));
        assertFalse(host.texts(video).contains(app.getString(R.string.vidyo_activity_error_conference_not_available)));
    }

    @Test
    public void missingPermissionsShowThePermissionsViewAndUnknownRoomOrNoPortalTheErrorDialog() throws Exception {
        Intent call = call();
        // With the camera denied, the screen asks for permissions when it opens.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity video = host.open(call);
        // the user declines the system's permission request
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(video).getLastRequestedPermission();
        // Builds a result that denies every permission asked for and hands it to the activity, as
        // the system would after the user declines.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        video.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        host.settle();
        assertEquals(View.VISIBLE, video.findViewById(R.id.activity_vidyo_no_permissions).getVisibility());
        // The process is ended between phases so that each later open starts the screen afresh.
        host.endProcess();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A room id the server doesn't know is answered with "conference not available".
        video = host.open(new Intent(app, VidyoActivity.class).putExtra("ROOM_CHIME_ID", "no-such-room"));
        assertTrue(host.texts(video).contains(app.getString(R.string.vidyo_activity_error_conference_not_available)));
        host.endProcess();

        // the organisation has no video portal: the room's answer names none
        server.noVideoPortalDomains.add("cytaza.com");
        video = host.open(call);
        assertTrue(host.texts(video).contains(app.getString(R.string.vidyo_activity_error_conference_not_available)));
    }
}
