/*
 * Reacts to the system requesting a new instance ID token by starting GcmRegisterIntentService
 * with an explicit intent that carries no extras.
 */
package com.cytaza.chime.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.cytaza.chime.common.log.Logger2;

public class ChimeInstanceIDListenerService extends InstanceIDListenerService {
    /**
     * Created directly, since this service builds no injection component.
     */
    private final Logger2 logger = new Logger2();

    @Override
    public void onTokenRefresh() {
        logger.debug("ChimeInstanceIDListenerService", "Token refresh requested by the system");
        Intent intent = new Intent(this, GcmRegisterIntentService.class);
        startService(intent);
    }
}
