package com.cytaza.chime.services;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.notifications.NotificationProcessor;

public class ChimeGcmListenerService extends GcmListenerService {

    /**
     * Filled by inject() in onCreate(). onMessageReceived() logs through it, so it must be set
     * before any message arrives.
     */
    Logger2 logger;
    private GcmListenerComponent component;
    private NotificationProcessor gcmMessageHandler;

    private GcmListenerComponent getComponent() {
        if (component == null) {
            component = GcmListenerServiceComponent.builder()
                    .setComponent(
                            ComponentUtils.getComponent(this.getApplication(),
                                    ChimeApplication.AppComponent.class))
                    .setModule(new GcmListenerModule())
                    .build();
        }

        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getComponent().inject(this);

        // One processor per service instance, created after injection with this service passed in.
        gcmMessageHandler = new NotificationProcessor(this);
    }

    /**
     * Called when message is received. This is the entry point for handling messages received from GCM
     *
     * @param from -- sender the message was sent from
     * @param data -- contains any custom data in a key/value pair format
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Logs before the null check. A null Bundle prints as "null" in the message.
        logger.debug("ChimeGcmListenerService", "Received " + data + " from " + from);
        if (data != null) {
            // Wrap the received data in an intent
            Intent intent = new Intent();
            // Bundle entries become Intent extras so the processor can take its Intent-based
            // input.
            intent.putExtras(data);

            // Messages not meant for the current user are dropped without any log entry.
            if (this.gcmMessageHandler.isForCurrentUser(intent)) {
                // Process the notification data
                this.gcmMessageHandler.processNotification(intent);
            }
        } else {
            // GCM payload is null
            logger.warning("ChimeGcmListenerService",
                    "Ignoring invalid message with no data");
        }
    }

    /**
     * Injects the dependencies of this service.
     */
    public interface GcmListenerComponent {

        void inject(ChimeGcmListenerService service);

    }

    /**
     * Service module bound to this service.
     */
    public class GcmListenerModule extends ServiceModule {

        public GcmListenerModule() {
            super(ChimeGcmListenerService.this);
        }

    }

}
