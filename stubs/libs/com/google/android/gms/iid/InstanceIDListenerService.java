/*
 * Stand-in for Google Play services' InstanceIDListenerService (play-services-iid, not served by
 * any registry): the service told when the registration token should be refreshed. Any Intent
 * started on it counts as such a request: onTokenRefresh() runs on the main thread and the
 * service then stops itself.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            onTokenRefresh();
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the token should be fetched again. */
    public void onTokenRefresh() {
    }
}
