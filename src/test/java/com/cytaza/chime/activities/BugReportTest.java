/*
 * Gives the device an accelerometer and a mail app for multi-file sends, signs in, switches on
 * shake reporting in the settings list, and shakes twice on the About screen. Exactly one dialog
 * must appear; confirming it must send an ACTION_SEND_MULTIPLE intent whose first stream is a JPEG
 * screenshot as wide as the screen and whose second is a non-empty text log, both readable through
 * the content resolver. Last, the drawer's Send feedback must produce a wrapped mailto intent
 * whose body carries the app version, Android release and device model.
 */
package com.cytaza.chime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import stubserver.StubServer;

/** A shake offers a bug report that goes by mail with a screenshot and the log; the drawer's Send feedback. */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    /**
     * The application context is used for the sensor service, package manager and content resolver
     * throughout.
     */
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

    /** The phone is shaken hard for half a second: the accelerometer reports every 20 ms. */
    private void shake(SensorManager sensors) {
        // Resolves only because the test registered an accelerometer on the shadow sensor manager
        // first.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        long start = System.nanoTime();
        // Twenty-five readings 20 ms apart span 0 to 480 ms (the last at start + 24 × 20 ms). The
        // x value flips between +25 and −25 each time, a swing of 50 per step, while y and z stay
        // at 5 and 9.8.
        for (int i = 0; i < 25; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {i % 2 == 0 ? 25f : -25f, 5f, 9.8f})
                    .setTimestamp(start + i * 20_000_000L).build());
        }
    }

    @Test
    public void shakeMailsAReportAndTheDrawerSendsFeedback() throws Exception {
        // the device has an accelerometer and a mail app
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // Without this the default accelerometer lookup returns nothing to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        send.addDataType("message/rfc822");
        // The filter makes the mail component resolve multi-file sends of type message/rfc822, the
        // form the report intent is expected to take.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);

        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        Activity main = host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        NavigationView drawer = (NavigationView) main.findViewById(R.id.main_activity_nav_view);
        drawer.getMenu().performIdentifierAction(R.id.main_activity_action_settings, 0);
        Activity settings = host.settle();
        // shake reporting turned on in the settings
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        // The preference is found by its key string, then its row in the list is clicked, matching
        // by object identity against each adapter item.
        Object preference = fragment.findPreference(settings.getString(R.string.settings_key_error_reporting_shake_enabled));
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        // Leaving settings and settling puts the main screen back on top before the drawer is used
        // again.
        settings.onBackPressed();
        host.settle();
        // a shake on the next screen, the About screen: one dialog however often
        drawer.getMenu().performIdentifierAction(R.id.main_activity_action_about, 0);
        Activity about = host.settle();
        // The count is taken before shaking, so the check below measures only dialogs the shakes
        // added.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shake(sensors);
        // A second shake on the same screen must not open another dialog; the expected count stays
        // at one more.
        shake(sensors);
        host.settle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.chime_activity_shake_detected_message),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The report is the most recent intent the host saw leave the app.
        Intent report = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, report.getAction());
        ArrayList<Uri> files = report.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.get(0).getPath().endsWith(".jpg"));
        // The order is fixed: index 0 is the screenshot and index 1 the log.
        assertTrue(files.get(1).getPath().endsWith(".txt"));
        // both are named after the time of the report, the day as the day of the month
        String today = "report-" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(files.get(0).getLastPathSegment(), files.get(0).getLastPathSegment().startsWith(today));
        // the mail app reads the screenshot and the log through the app's FileProvider
        try (InputStream screenshot = app.getContentResolver().openInputStream(files.get(0))) {
            // The screenshot's width must equal the About window's decor view width, so it covers
            // the whole screen.
            assertEquals(about.getWindow().getDecorView().getWidth(), BitmapFactory.decodeStream(screenshot).getWidth());
        }
        try (InputStream log = app.getContentResolver().openInputStream(files.get(1))) {
            assertTrue(log.readAllBytes().length > 0);
        }

        about.onBackPressed();
        host.settle();
        drawer.getMenu().performIdentifierAction(R.id.main_activity_action_send_feedback, 0);
        host.settle();
        // The outgoing intent holds the mail intent in EXTRA_INTENT, as a chooser does, so the
        // inner intent is unwrapped before checking.
        Intent feedback = host.outsideIntents.get(host.outsideIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", feedback.getData().getScheme());
        assertEquals("support@helpdesk.example", feedback.getData().getSchemeSpecificPart());
        String body = feedback.getStringExtra(Intent.EXTRA_TEXT);
        // The version is read from the package manager rather than hard-coded, so the check
        // follows the build.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue(body, body.contains(version) && body.contains(Build.VERSION.RELEASE) && body.contains(Build.MODEL));
    }
}
