/*
 * Hosts the attachments sync adapter for the Android sync framework. onCreate builds a dependency
 * component from the application's AppComponent plus a module bound to this service, then injects
 * the syncAdapter field. onBind hands out that adapter's binder, so onCreate must have run first.
 * The component is built once and cached.
 */
package com.cytaza.chime.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.sync.AttachmentsSyncAdapter;

public class ChimeAttachmentsSyncService extends Service {

    /**
     * Assigned only by inject in onCreate; nothing in this class constructs it.
     */
    AttachmentsSyncAdapter syncAdapter;
    private AttachmentsSyncComponent component;

    private AttachmentsSyncComponent getComponent() {
        // Lazy build: the first call creates the component and later calls reuse it.
        if (component == null) {
            component = AttachmentsSyncServiceComponent.builder()
                    .setComponent(
                            ComponentUtils.getComponent(this.getApplication(),
                                    ChimeApplication.AppComponent.class))
                    .setModule(new AttachmentsSyncModule())
                    .build();
        }

        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getComponent().inject(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    /**
     * Injects the dependencies of this service.
     */
    public interface AttachmentsSyncComponent {

        void inject(ChimeAttachmentsSyncService service);

    }

    /**
     * Service module bound to this service.
     */
    public class AttachmentsSyncModule extends ServiceModule {

        public AttachmentsSyncModule() {
            // The module needs the enclosing service instance, which is why it is an inner class
            // rather than a static one.
            super(ChimeAttachmentsSyncService.this);
        }

    }

}
