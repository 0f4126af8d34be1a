/*
 * Checks push registration through the app's start and through the instance-id refresh intent,
 * reading the results from shared preferences: the device token and back-off live in
 * ChimePreferences, topic subscriptions in gcm_pubsub_standin. The test runs as one sequence in
 * which no token is kept before sign-in, the token is stored and subscribed to /topics/global
 * after sign-in, and an empty token then leads to an alarm for GcmRegisterIntentService and a
 * doubled back-off.
 */
package com.cytaza.chime.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/** Push registration from the app's start and from the token-refresh listener. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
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

    @Test
    public void tokenIsSubscribedToTheGlobalTopicOnceSignedInAndAnEmptyTokenRetriesWithBackOff() throws Exception {
        // prefs holds the device token and back-off timeout; topics maps each subscribed topic to
        // its token.
        SharedPreferences prefs = app.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        SharedPreferences topics = app.getSharedPreferences("gcm_pubsub_standin", Context.MODE_PRIVATE);
        // the app's start registers, but keeps no token while nobody is signed in
        host.launch();
        host.runStartedServices();
        assertNull(prefs.getString("gcm_device_token", null));
        assertNull(topics.getString("/topics/global", null));

        // signed in, a token refresh told by Google Play services subscribes the token to the topic
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        // The InstanceID action scoped to the app's package reaches the app's refresh listener,
        // which runs when runStartedServices is called.
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        app.startService(refresh);
        host.runStartedServices();
        String sender = app.getString(R.string.gcm_project_id);
        // The expected token is fetched with the same sender id and "GCM" scope, so it matches the
        // one the app registered.
        String token = InstanceID.getInstance(app).getToken(sender, "GCM");
        assertEquals(token, prefs.getString("gcm_device_token", null));
        assertEquals(token, topics.getString("/topics/global", null));

        // an empty token: the registration is tried again by an alarm after the back-off, which doubles
        app.getSharedPreferences("gcm_iid_standin", Context.MODE_PRIVATE).edit().putString(sender + "|GCM", "").commit();
        // Taken before the service starts so the alarm time can be bounded on both sides.
        long before = System.currentTimeMillis();
        app.startService(refresh);
        host.runStartedServices();
        // The next scheduled alarm must carry a PendingIntent targeting the registration service.
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(retry);
        assertEquals(GcmRegisterIntentService.class.getName(),
                shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
        // With a back-off of 15000 ms, the trigger lies between before+15000 and now+15000,
        // allowing for time spent running the service.
        assertTrue(retry.triggerAtTime >= before + 15000 && retry.triggerAtTime <= System.currentTimeMillis() + 15000);
        // After scheduling the retry the stored back-off doubles from 15000 to 30000 for the next
        // failure.
        assertEquals(30000, prefs.getLong("gcm_back_off_timeout", 0));
    }
}
