package com.cytaza.chime.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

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
 * Job 35: this build hides the video button (feature_video_enabled is false), so the call is
 * started from VidyoActivity's Intent. The room comes from the stand-in server; the stand-in video
 * device (NullConferenceController) cannot launch, which the app reports as a connection error.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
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

    private Intent call() throws Exception {
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        room = server.directRoomId(server.userId("ann.lee@cytaza.com"), bob);
        server.postMessage(bob, room, "Call me");
        host.settle();
        return new Intent(app, VidyoActivity.class).putExtra("ROOM_CHIME_ID", room);
    }

    @Test
    public void callFetchesTheRoomThenTheStandInDeviceDeclinesToLaunch() throws Exception {
        Intent call = call();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity video = host.open(call);
        assertEquals(VidyoActivity.class, video.getClass());
        // the room key was fetched (no "conference not available"); the stand-in device refuses to launch
        assertTrue(host.texts(video).contains(app.getString(R.string.vidyo_activity_error_connection)));
        assertFalse(host.texts(video).contains(app.getString(R.string.vidyo_activity_error_conference_not_available)));
    }

    @Test
    public void missingPermissionsShowThePermissionsViewAndUnknownRoomOrNoPortalTheErrorDialog() throws Exception {
        Intent call = call();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity video = host.open(call);
        // the user declines the system's permission request
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(video).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        video.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        host.settle();
        assertEquals(View.VISIBLE, video.findViewById(R.id.activity_vidyo_no_permissions).getVisibility());
        host.endProcess();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        video = host.open(new Intent(app, VidyoActivity.class).putExtra("ROOM_CHIME_ID", "no-such-room"));
        assertTrue(host.texts(video).contains(app.getString(R.string.vidyo_activity_error_conference_not_available)));
        host.endProcess();

        // the organisation has no video portal: the room's answer names none
        server.noVideoPortalDomains.add("cytaza.com");
        video = host.open(call);
        assertTrue(host.texts(video).contains(app.getString(R.string.vidyo_activity_error_conference_not_available)));
    }
}
