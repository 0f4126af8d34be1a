/*
 * Stand-in for the AppsFlyer Android SDK's AppsFlyerLib (its static API is not served by any
 * registry): ad-attribution tracking. It accepts the calls and sends nothing.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public final class AppsFlyerLib {

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
    }

    public static void setCustomerUserId(String id) {
    }

    /** Would report the app's launch; sends nothing. */
    public static void sendTracking(Context context) {
    }

    /** Would report an in-app event; sends nothing. */
    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
