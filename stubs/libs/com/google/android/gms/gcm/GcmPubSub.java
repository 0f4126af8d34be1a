/*
 * Stand-in for Google Play services' GcmPubSub (play-services-gcm, not served by any registry):
 * topic subscriptions for push messages. With no push server to tell, a subscription is only
 * checked and remembered on the device (preferences file "gcm_pubsub_standin").
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

public class GcmPubSub {

    private static GcmPubSub instance;

    private final SharedPreferences preferences;

    private GcmPubSub(Context context) {
        preferences = context.getSharedPreferences("gcm_pubsub_standin", Context.MODE_PRIVATE);
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Subscribes the registration token to a topic named "/topics/NAME".
     *
     * @param extras ignored
     * @throws IllegalArgumentException when the topic is not of the form "/topics/NAME"
     * @throws IOException when the token is empty or the subscription cannot be stored
     */
    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (topic == null || !topic.startsWith("/topics/") || topic.length() == "/topics/".length()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        if (TextUtils.isEmpty(token)) {
            throw new IOException("No registration token");
        }
        if (!preferences.edit().putString(topic, token).commit()) {
            throw new IOException("Could not store the subscription to " + topic);
        }
    }
}
