/*
 * Stand-in for Google Play services' InstanceID (play-services-iid, not served by any registry):
 * hands out registration tokens. With no server to ask, a token is made on the device (a random
 * UUID) the first time one is asked for an authorized entity and scope, and kept in the
 * preferences file "gcm_iid_standin", so later calls return the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("gcm_iid_standin", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param authorizedEntity the sender (project) id
     * @param scope            the token's scope, such as "GCM"
     * @throws IOException when the sender id is empty or the new token cannot be stored
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity)) {
            throw new IOException("No sender id");
        }
        String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (!preferences.edit().putString(key, token).commit()) {
                throw new IOException("Could not store the token");
            }
        }
        return token;
    }
}
