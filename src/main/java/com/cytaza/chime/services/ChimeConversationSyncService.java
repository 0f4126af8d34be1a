/*
 * Hosts the conversation sync adapter for the Android sync framework. onCreate builds and caches a
 * dependency component from the application's AppComponent and a module bound to this service. It
 * injects the service, then creates the adapter itself if it is still null. onBind returns that
 * adapter's binder.
 */
package com.cytaza.chime.services;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.os.IBinder;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.sync.ConversationSyncAdapter;

public class ChimeConversationSyncService extends Service {

    /**
     * Private and typed as the base adapter class; it is set in onCreate rather than supplied by
     * inject.
     */
    private AbstractThreadedSyncAdapter syncAdapter;
    private ConversationSyncComponent component;

    private ConversationSyncComponent getComponent() {
        if (component == null) {
            component = ConversationSyncServiceComponent.builder()
                    .setComponent(
                            ComponentUtils.getComponent(this.getApplication(),
                                    ChimeApplication.AppComponent.class))
                    .setModule(new ConversationSyncModule())
                    .build();
        }

        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getComponent().inject(this);
        // Builds an adapter only when none exists, so repeated onCreate calls on one instance keep
        // the first adapter.
        if (syncAdapter == null) {
            syncAdapter = new ConversationSyncAdapter(this, true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    /**
     * Injects the dependencies of this service.
     */
    public interface ConversationSyncComponent {

        void inject(ChimeConversationSyncService service);

    }

    /**
     * Service module bound to this service.
     */
    public class ConversationSyncModule extends ServiceModule {

        public ConversationSyncModule() {
            // Hands the outer service to ServiceModule, tying this module to one service instance.
            super(ChimeConversationSyncService.this);
        }

    }

}
