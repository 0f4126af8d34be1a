/*
 * Before the test, starts a server, adds a second user and signs in, expecting to land on
 * MainActivity. The test then reads every activity from the app's manifest, opens each by an
 * explicit intent, and gathers every exception with the activity name. The two activities that
 * need extras get them first. Failures are collected rather than thrown at once, so one run
 * reports every broken activity.
 */
package com.cytaza.chime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.cytaza.chime.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Every activity of the manifest starts from its Intent, signed in, without a resource missing. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        // Checking the landing screen here stops the loop from running against a failed sign-in.
        assertEquals(MainActivity.class, host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee").getClass());
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    @Test
    public void everyActivityStartsWithItsResources() throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Guards against an empty or short manifest read, which would let the loop pass without
        // opening anything.
        assertTrue(activities.length > 10);
        List<String> failures = new ArrayList<>();
        for (ActivityInfo activity : activities) {
            // An explicit intent by class name, so each activity is reached whatever intent
            // filters it declares.
            Intent intent = new Intent().setClassName(app, activity.name);
            // the two that their callers never start without these extras
            if (activity.name.endsWith(".ImageViewActivity")) {
                // The image URL is built from the running server's base URL.
                intent.putExtra("ATTACHMENT_URL", server.baseUrl() + "/upload/none.png")
                        .putExtra("ATTACHMENT_MIME_TYPE", "image/png");
            } else if (activity.name.endsWith(".PhotoPreviewActivity")) {
                intent.putExtra("PHOTO_PREVIEW_TOOLBAR_TITLE", "Bob Ray")
                        .putExtra("PHOTO_PREVIEW_IMAGE_URI", "file:///none.png");
            }
            try {
                host.open(intent);
            } catch (Throwable e) {
                failures.add(activity.name + ": " + e);
            }
        }
        // Comparing with an empty list prints every failure in the assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }
}
