/*
 * Opens the settings screen from the drawer of a signed-in session and drives its preference
 * dialogs. tapPreference finds a preference's row in the fragment's list and clicks it, and ok
 * confirms a dialog with its positive button. The tests check the quiet-hours warning and the
 * off-mode hint, the log level reaching the HTTP logging interceptors, a 30-minute snooze that
 * holds a pushed message until its alarm fires, and a snooze that ends inside the quiet hours
 * turning them off. Each test starts the server on the default port and ends the app process and
 * the server after it.
 */
package com.cytaza.chime.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.SettingsActivity;
import com.cytaza.chime.common.log.Logger2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import stubserver.StubServer;

/** The settings screen from the drawer; quiet hours, the notification mode's hints, log level. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started anew for each test in startServer.
     */
    private StubServer server;
    /**
     * Ended with endProcess after each test, so no test sees the process state of another.
     */
    private final AppHost host = new AppHost();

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
     * Bob is created before Ann signs in; the snooze test looks up the direct room between them.
     * The drawer's settings item is fired through the menu, and settle returns the activity that
     * comes on top.
     */
    private SettingsActivity openSettings() throws Exception {
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        Activity main = host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        ((NavigationView) main.findViewById(R.id.main_activity_nav_view)).getMenu()
                .performIdentifierAction(R.id.main_activity_action_settings, 0);
        return (SettingsActivity) host.settle();
    }

    /**
     * The fragment is found by the layout's id on the activity's platform fragment manager.
     */
    private SettingsFragment fragment(Activity settings) {
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    /** Taps the row of the preference in the settings list; returns the dialog it opens, if any. */
    private Dialog tapPreference(Activity settings, int keyRes) throws Exception {
        // Rows are matched to the preference by identity; a click with a null view runs the list's
        // item-click handling for that position.
        SettingsFragment fragment = fragment(settings);
        Preference preference = fragment.findPreference(settings.getString(keyRes));
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        // If no row matched, nothing is clicked, and the dialog returned is whichever was shown
        // last before.
        host.settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The positive button saves the dialog's choices; settle lets that happen before the next
     * step.
     */
    private void ok(Dialog dialog) throws Exception {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    @Test
    public void quietHoursWithEqualTimesWarnAndOffOverridesThem() throws Exception {
        // Tapping quiet_hours_state turns quiet hours on, and with distinct default times the
        // warning stays hidden.
        SettingsActivity settings = openSettings();
        Dialog quiet = tapPreference(settings, R.string.settings_key_notifications_quiet_mode_enabled);
        View warning = quiet.findViewById(R.id.notification_mode_off_warning);
        quiet.findViewById(R.id.quiet_hours_state).performClick();
        assertEquals(View.GONE, warning.getVisibility());

        // the end set to the start
        quiet.findViewById(R.id.quiet_hours_end).performClick();
        // The end time is set to the default start, and the warning must then show.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        int[] startTime = startOf(settings);
        picker.updateTime(startTime[0], startTime[1]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, warning.getVisibility());

        // nine quiet hours instead
        quiet.findViewById(R.id.quiet_hours_end).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Adding 9 hours modulo 24 keeps the hour in 0..23: a start of 22:00 gives an end of 7:00.
        picker.updateTime((startTime[0] + 9) % 24, startTime[1]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.GONE, warning.getVisibility());
        ok(quiet);

        // Choosing off in the mode dialog shows the hint that off overrides the quiet hours just
        // saved.
        Dialog mode = tapPreference(settings, R.string.settings_key_notifications_enabled);
        ((RadioButton) mode.findViewById(R.id.notification_mode_off)).setChecked(true);
        assertEquals(settings.getString(R.string.settings_notification_status_off_override_hint),
                ((TextView) mode.findViewById(R.id.notification_mode_off_hint)).getText().toString());
    }

    /**
     * Splits minutes since midnight into hour and minute: 1320 gives {22, 0}.
     */
    private int[] startOf(Activity settings) {
        int minutes = settings.getResources().getInteger(R.integer.notification_quiet_period_start_default);
        return new int[] {minutes / 60, minutes % 60};
    }

    @Test
    public void logLevelReinstallsTheHttpLoggers() throws Exception {
        // Position 2 of the level list is clicked; the test then expects Logger2.minLevel to be 1.
        SettingsActivity settings = openSettings();
        AlertDialog levels = (AlertDialog) tapPreference(settings, R.string.settings_key_log_level);
        levels.getListView().performItemClick(null, 2, 2);
        host.settle();

        assertEquals(1, Logger2.minLevel);
        SettingsFragment fragment = fragment(settings);
        // Every HttpLoggingInterceptor in each of the fragment's three Retrofit clients must log
        // at BODY.
        for (retrofit2.Retrofit retrofit : new retrofit2.Retrofit[] {fragment.apiRetrofit, fragment.mediaRetrofit, fragment.analyticsRetrofit}) {
            for (Interceptor interceptor : ((OkHttpClient) retrofit.callFactory()).interceptors()) {
                if (interceptor instanceof HttpLoggingInterceptor) {
                    assertEquals(HttpLoggingInterceptor.Level.BODY, ((HttpLoggingInterceptor) interceptor).getLevel());
                }
            }
        }
    }

    @Test
    public void snoozeHoldsNotificationsUntilItsAlarmResumesThem() throws Exception {
        // The 30-minute snooze is chosen and ok saves it; the time is read before ok, so the saved
        // end cannot be earlier than chosen plus 30 minutes.
        SettingsActivity settings = openSettings();
        Dialog mode = tapPreference(settings, R.string.settings_key_notifications_enabled);
        ((RadioButton) mode.findViewById(R.id.notification_mode_snooze_30_minutes)).setChecked(true);
        long chosen = System.currentTimeMillis();
        ok(mode);
        SharedPreferences prefs = settings.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        String snoozeKey = settings.getString(R.string.settings_key_notifications_snooze_until);
        long end = prefs.getLong(snoozeKey, -1);
        // The end must fall in the minute from chosen + 1 800 000 ms up to chosen + 1 860 000 ms.
        assertTrue(end >= chosen + 30 * 60_000 && end < chosen + 31 * 60_000);

        // Bob writes meanwhile (pushed: the main screen stopped behind the settings, and its socket
        // with it): no notification, the resume alarm is set for the snooze's end
        String ann = server.userId("ann.lee@cytaza.com");
        String room = server.directRoomId(ann, server.userId("bob.ray@cytaza.com"));
        // The message reaches the app as a push Intent, not over the socket: the action, package,
        // "from" and the server's pushData fields are copied onto it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(settings.getPackageName());
        push.putExtra("from", "gcm-sender");
        for (java.util.Map.Entry<String, String> e : server.pushData(ann, room,
                server.postMessage(server.userId("bob.ray@cytaza.com"), room, "Still there?")).entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
        }
        settings.startService(push);
        // startService only queues the service, and runStartedServices runs it.
        host.runStartedServices();
        AlarmManager alarms = (AlarmManager) settings.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The resume alarm must be set for exactly the saved snooze end, with no notification
        // shown.
        host.settleUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertEquals(end, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // half an hour later the alarm goes off
        prefs.edit().putLong(snoozeKey, System.currentTimeMillis() - 1).commit();
        // Sending the alarm's PendingIntent stands for the alarm going off; one notification must
        // then show.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        host.settle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Clicks the time view and sets its picker from minutes since midnight: 615 gives 10:15.
     */
    private void pick(Dialog quiet, int viewId, int minutes) {
        quiet.findViewById(viewId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(minutes / 60, minutes % 60);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void snoozeEndingBeforeTheQuietHoursEndTurnsThemOff() throws Exception {
        // a zone where it is about noon, so that the quiet hours below never wrap past midnight
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Minutes since UTC midnight are currentTimeMillis / 60000 % 1440, so the offset (720
        // minus those) in ms makes local time about noon: at UTC 09:30 (570) the offset is 150
        // minutes.
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(
                (int) (720 - System.currentTimeMillis() / 60000 % 1440) * 60000, "noon"));
        SettingsActivity settings = openSettings();
        // quiet hours from an hour ago until two minutes after a 30 minutes' snooze
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Local minutes since midnight, near 720 in this zone.
        int minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        Dialog quiet = tapPreference(settings, R.string.settings_key_notifications_quiet_mode_enabled);
        quiet.findViewById(R.id.quiet_hours_state).performClick();
        // Adding 1380 modulo 1440 is one hour back: at 720 the start is 660 (11:00).
        pick(quiet, R.id.quiet_hours_start, (minute + 1380) % 1440);
        // The end is 32 minutes ahead, two past the snooze's end: at 720 it is 752 (12:32), so
        // neither time wraps past midnight.
        pick(quiet, R.id.quiet_hours_end, (minute + 32) % 1440);
        ok(quiet);

        Dialog mode = tapPreference(settings, R.string.settings_key_notifications_enabled);
        ((RadioButton) mode.findViewById(R.id.notification_mode_snooze_30_minutes)).setChecked(true);
        ok(mode);
        // A snooze that ends before the quiet hours end must turn quiet mode off.
        assertEquals(false, com.cytaza.chime.utils.AppPreferences.getInstance(settings).isQuietModeEnabled());
        // Puts back the zone saved before the test changed it.
        java.util.TimeZone.setDefault(zone);
    }
}
