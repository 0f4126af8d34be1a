/*
 * Stand-in for Google Play services' GcmListenerService (play-services-gcm, not served by any
 * registry): the service that push messages are delivered to.
 *
 * A push arrives as an Intent started on the service (for example with Context.startService). Its
 * extra "from" is the sender, and all other extras form the data Bundle; onMessageReceived(from,
 * data) then runs on the service's own worker thread, one message at a time, so it may block. The
 * service stops itself once every delivered message has been handled.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    /** Extra of a delivered Intent that names the sender; it is not part of the data Bundle. */
    private static final String EXTRA_FROM = "from";

    private ExecutorService worker;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Bundle extras = intent == null ? null : intent.getExtras();
        final String from;
        final Bundle data;
        if (extras == null) {
            from = null;
            data = null;
        } else {
            from = extras.getString(EXTRA_FROM);
            data = new Bundle(extras);
            data.remove(EXTRA_FROM);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on the worker thread for each delivered message.
     *
     * @param from the sender, or null when the Intent had none
     * @param data the message's key/value pairs, or null when the Intent had no extras
     */
    public void onMessageReceived(String from, Bundle data) {
    }
}
