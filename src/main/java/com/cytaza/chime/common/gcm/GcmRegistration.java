package com.cytaza.chime.common.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.cytaza.chime.common.store.ResourceUtils;

import java.io.IOException;

/**
 * Retrieves the Google Cloud Messaging token, subscribes to the global topic and keeps track of the registration back off.
 */
public class GcmRegistration {
    private final SharedPreferences preferences;
    private final Context context;

    public GcmRegistration(Context context){
        this.context = context;
        // Same preferences file as TrackingInitializationObserver, so keys here share that space
        // with its keys.
        preferences = context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
    }

    /**
     * Retrieve a GCM token for this app.
     */
    public String getToken() throws IOException {
        // Blocks on network I/O and must not run on the main thread; failures surface as
        // IOException.
        final InstanceID instanceId = InstanceID.getInstance(context);
        final String senderId = context.getString(ResourceUtils.findResourceId(context.getPackageName(), "string", "gcm_project_id"));
        final String scope = "GCM";
        return instanceId.getToken(
            senderId, scope
        );
    }

    public void subscribeToGlobalTopic(String token) throws IOException {
        final GcmPubSub pubSub = GcmPubSub.getInstance(context);
        pubSub.subscribe(token, "/topics/global", null);
    }

    static final long INITIAL_BACK_OFF = 1000L * 15;
    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long MAX_BACK_OFF = 1000L * 60 * 60 * 24;

    /**
     * Current back off delay, persisted in the preferences; doubled on every increase up to one day.
     */
    public long getBackOffTimeout(){
        return preferences.getLong("gcm_back_off_timeout", INITIAL_BACK_OFF);
    }

    public void increaseBackOff() {
        final long backOffTimeout = nextBackOff();
        preferences.edit().putLong("gcm_back_off_timeout", backOffTimeout).apply();
    }

    public void resetBackOff(){
        // Removing the key makes the next read fall back to INITIAL_BACK_OFF.
        preferences.edit().remove("gcm_back_off_timeout").apply();
    }

    /**
     * From the 15 s default the first increase stores 30 s. After 13 increases, 15 s × 2^13
     * exceeds a day, so the value stays at MAX_BACK_OFF and doubling cannot overflow.
     */
    private long nextBackOff(){
        final long currentBackOff = getBackOffTimeout();
        final long nextBackOff = currentBackOff * 2;
        return nextBackOff <= MAX_BACK_OFF ? nextBackOff : MAX_BACK_OFF;
    }

}
