/*
 * Gets the push registration token and decides what to do with it. When a credential exists and
 * the token differs from the last stored one, it subscribes the token to the global topic and
 * stores it. An empty token or a SERVICE_NOT_AVAILABLE error reschedules the same intent by alarm,
 * with the delay taken from the token client's back-off and raised after each retry, while a
 * successful fetch resets the back-off. TOO_MANY_REGISTRATIONS shows an error notification
 * instead, and other IO errors are only logged.
 */
package com.cytaza.chime.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.gcm.GcmRegistration;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;

import java.io.IOException;

import javax.inject.Inject;

public class GcmRegisterIntentService extends IntentService {
    @Inject
    Logger2 logger;

    private GcmRegisterComponent component;
    private GcmRegistration tokenClient;
    private SharedPreferences preferences;

    public class GcmRegisterModule extends ServiceModule {
        public GcmRegisterModule() {
            super(GcmRegisterIntentService.this);
        }
    }

    public interface GcmRegisterComponent {
        void inject(GcmRegisterIntentService service);
    }

    private GcmRegisterComponent getComponent() {
        if (component == null) {
            component = GcmRegisterIntentServiceComponent.builder()
                    .setComponent(ComponentUtils.getComponent(getApplication(), ChimeApplication.AppComponent.class))
                    .setModule(new GcmRegisterModule())
                    .build();
        }
        return component;
    }

    public GcmRegisterIntentService() {
        super("GcmRegisterIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getComponent().inject(this);
        tokenClient = new GcmRegistration(this);
        preferences = getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.debug("GcmRegisterIntentService", "Starting processing of " + intent);

        try {
            String token = tokenClient.getToken();

            if (Strings.isNullOrEmpty(token)) {
                rescheduleRegistration(intent);
            } else {
                // A token was obtained, so the back-off is reset before the token is registered.
                tokenClient.resetBackOff();
                registerToken(token);
            }

        } catch (IOException e) {
            String reason = e.getMessage();
            logger.error("GcmRegisterIntentService", "Failed to obtain GCM token", e);
            // The failure kind is read from the exception message. Only these two messages lead to
            // anything beyond logging.
            if ("TOO_MANY_REGISTRATIONS".equals(reason)) {
                showTooManyRegistrationsNotification();
            } else if ("SERVICE_NOT_AVAILABLE".equals(reason)) {
                rescheduleRegistration(intent);
            }
        } finally {
            logger.debug("GcmRegisterIntentService", "Finished processing of " + intent);
        }
    }

    private void registerToken(String token) throws IOException {
        // Without a credential the token is not stored, so once the user signs in, a later run
        // still sees it as new and registers it.
        if (AccountUtils.getCredential(this) != null) {
            // Defaults to an empty string, and the token here is never empty, so a device with no
            // stored token always takes the update branch.
            String oldToken = preferences.getString("gcm_device_token", "");
            logger.verbose("GcmRegisterIntentService", "Comparing the stored token with the new token");
            if (!token.equals(oldToken)) {
                // Subscribing happens before storing. If subscribing throws IOException, the token
                // is not saved, the exception is handled by the outer catch, and the next run
                // tries the subscription again.
                tokenClient.subscribeToGlobalTopic(token);
                logger.debug("GcmRegisterIntentService", "Found credentials, updating the registration token");
                storeToken(token);
            } else {
                logger.debug("GcmRegisterIntentService", "The GCM token is the same as before, skipping");
            }
        } else {
            logger.debug("GcmRegisterIntentService", "No credentials found; ignoring device token");
        }
    }

    private void storeToken(String token) {
        // apply writes asynchronously and does not report failures.
        preferences.edit()
                .putString("gcm_device_token", token)
                .apply();
    }

    private void showTooManyRegistrationsNotification() {
        String title = getString(R.string.gcm_too_many_registrations_title);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_chime_error_24dp)
                .setStyle(new Notification.BigTextStyle().bigText(getString(R.string.gcm_too_many_registrations_text))
                        .setBigContentTitle(title))
                .setContentTitle(title)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Uses a fixed notification id, so a repeated failure replaces the earlier notification
        // instead of adding another one.
        notificationManager.notify(57, notification);
    }

    /**
     * Example: with a 30000 ms back-off, the alarm wakes the device 30000 ms after the current
     * wall-clock time, and only then is the back-off raised, so each retry uses the delay in
     * effect before it. FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending retry
     * for the same intent.
     */
    private void rescheduleRegistration(Intent intent) {
        long timeout = tokenClient.getBackOffTimeout();
        logger.warning("GcmRegisterIntentService", "Received empty token, re-scheduling to run in " + timeout + "ms");

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent retryIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeout + System.currentTimeMillis(), retryIntent);
        tokenClient.increaseBackOff();
    }
}
