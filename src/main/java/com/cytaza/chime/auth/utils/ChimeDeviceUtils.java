/*
 * Fills a device registration payload with the device's ANDROID_ID and a push token from
 * GcmRegistration. The public constructor builds its own GcmRegistration and Logger2; the
 * protected one takes them from the caller. A failed token fetch is logged and leaves the token
 * null instead of stopping the fill.
 */
package com.cytaza.chime.auth.utils;

import android.content.Context;
import android.provider.Settings;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.gcm.GcmRegistration;
import com.cytaza.chime.sdk.models.payloads.RegistrationPayload;

import java.io.IOException;

public class ChimeDeviceUtils {

    private final Context context;
    private final GcmRegistration tokenProvider;
    private final Logger2 logger;

    public ChimeDeviceUtils(final Context context) {
        this(context, new GcmRegistration(context), new Logger2());
    }

    /**
     * Lets a caller supply the token provider and logger instead of the defaults.
     */
    protected ChimeDeviceUtils(final Context context, final GcmRegistration tokenProvider, final Logger2 logger) {
        this.context = context;
        this.tokenProvider = tokenProvider;
        this.logger = logger;
    }

    public void fillRegistrationPayload(final RegistrationPayload payload) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = null;
        try {
            // Only IOException is caught. Any other exception from getToken propagates before the
            // payload is touched.
            token = tokenProvider.getToken();
        } catch (IOException e) {
            logger.error("ChimeAuthDeviceUtils", "Failed to get the device token", e);
            // Just go with it
        }
        payload.setDeviceToken(token);
        payload.setDeviceId(id);
    }

}
