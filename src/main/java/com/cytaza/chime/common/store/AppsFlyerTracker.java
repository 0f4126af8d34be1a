/*
 * Process-wide singleton around the AppsFlyer SDK. getInstance creates it once from the
 * application context, and initialize sets the key and the customer user ID and sends tracking,
 * succeeding at most once. trackEvent forwards events only after a successful initialize and while
 * the data export mode is not OFF. When the key resource is absent, initialize leaves the tracker
 * uninitialized, and later events are logged as warnings and dropped.
 */
package com.cytaza.chime.common.store;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;

import java.util.Map;

public class AppsFlyerTracker {
    private final Context context;
    private boolean initialized = false;
    private static AppsFlyerTracker instance;
    private static final Logger2 logger = new Logger2();

    private AppsFlyerTracker(Context context){
        // The application context is stored so that the singleton does not keep a passed-in
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public synchronized static AppsFlyerTracker getInstance(Context context){
        if(null == instance){
            instance = new AppsFlyerTracker(context);
        }
        return instance;
    }

    public synchronized void initialize(String uniqueUserId){
        if(!initialized) {
            int androidDevKeyId = ResourceUtils.findResourceId(context.getPackageName(), "string", "appsflyer_key");
            // A resource ID of 0 is treated as no key resource, so AppsFlyer is not configured.
            if (androidDevKeyId == 0) {
                logger.debug("AppsFlyerUtils", "Not initializing AppsFlyer in non-production build.");
            } else {
                String androidDevKey = context.getString(androidDevKeyId);
                logger.debug("AppsFlyerUtils", "Initializing AppsFlyer.");
                AppsFlyerLib.setAppsFlyerKey(androidDevKey);
                AppsFlyerLib.setCustomerUserId(uniqueUserId);
                AppsFlyerLib.sendTracking(context);
                // Set only on the configured path, so a later initialize call repeats the lookup
                // after a failed one.
                initialized = true;
            }
        }
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, null);
    }

    public void trackEvent(String eventName, Map<String, Object> parameters) {
        final IdentityOAuthCredential.DataExportMode exportMode = PreferenceUtils.getDataExportMode(context);
        // Drops the event when either condition holds; a null export mode does not block tracking.
        if (!initialized || (exportMode != null && exportMode == IdentityOAuthCredential.DataExportMode.OFF)) {
            logger.warning("AppsFlyerUtils", "Attempted to track event " + eventName + ", but AppsFlyer wasn't initialized.");
        } else {
            AppsFlyerLib.trackEvent(context, eventName, parameters);
        }
    }
}
