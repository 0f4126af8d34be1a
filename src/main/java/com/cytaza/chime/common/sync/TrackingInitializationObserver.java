/*
 * Reacts once to an Observable that delivers advertising ID info. It unsubscribes, starts
 * AppsFlyer with the advertising ID when one arrived, identifies Mixpanel with either that ID or a
 * random UUID, and registers an "App" super property of "android". The advertising ID is used for
 * Mixpanel only when the "app_already_launched" preference is false or unset.
 */
package com.cytaza.chime.common.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.AppsFlyerTracker;
import com.cytaza.chime.common.store.MixpanelTracker;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Initializes Mixpanel when the Google Advertising ID has been loaded.
 */
public class TrackingInitializationObserver implements Observer {
    private final SharedPreferences preferences;
    private static final Logger2 logger = new Logger2();
    private final Context context;
    private final MixpanelTracker tracker;

    public TrackingInitializationObserver(Context context, MixpanelTracker tracker){
        this.context = context;
        preferences = context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        this.tracker = tracker;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Removing itself first keeps later notifications from the same observable from repeating
        // the setup.
        observable.deleteObserver(this); //make sure we will only be called once
        // The cast accepts an AdvertisingIdClient.Info or null; any other argument type throws
        // ClassCastException.
        final AdvertisingIdClient.Info idInfo = (AdvertisingIdClient.Info)o;
        if(null != idInfo) AppsFlyerTracker.getInstance(context).initialize(idInfo.getId());
        tracker.identify(resolveTrackingId(hasLaunchedApp(), idInfo));
        final JSONObject appProperty = tracker.addJsonProperty(null, "App", "android");
        tracker.registerSuperProperties(appProperty);
    }

    private boolean hasLaunchedApp(){
        return preferences.getBoolean("app_already_launched", false);
    }

    private String resolveTrackingId(boolean hasLaunchedApp, AdvertisingIdClient.Info idInfo) {
        final String trackingId;
        if(!hasLaunchedApp && null != idInfo){
            trackingId = idInfo.getId();
            logger.debug("TrackingInitializationObserver", "Identifying Mixpanel with Google Advertising ID " + trackingId);
        }
        else{
            // A new UUID is made on every call, so each run after the first launch identifies with
            // a different ID.
            trackingId = UUID.randomUUID().toString();
            logger.debug("TrackingInitializationObserver", "Identifying Mixpanel with random ID " + trackingId);
        }
        return trackingId;
    }
}
