/*
 * Hosts the roster sync adapter for the Android sync framework. onCreate builds a cached
 * dependency component from the application's AppComponent and a module bound to this service. It
 * then injects the syncAdapter field, whose binder onBind returns. onCreate must therefore precede
 * onBind.
 */
package com.cytaza.chime.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.sync.RosterSyncAdapter;

public class ChimeRosterSyncService extends Service {
    /**
     * Set only through inject; onBind dereferences it without a check.
     */
    RosterSyncAdapter syncAdapter;
    private RosterSyncComponent component;

    /**
     * Builds the component on first use and reuses the cached instance afterwards.
     */
    private RosterSyncComponent getComponent() {
        if (component == null) {
            component = RosterSyncServiceComponent.builder()
                    .setComponent(
                            ComponentUtils.getComponent(this.getApplication(),
                                    ChimeApplication.AppComponent.class))
                    .setModule(new RosterSyncModule())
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
    public interface RosterSyncComponent {

        void inject(ChimeRosterSyncService service);

    }

    /**
     * Service module bound to this service.
     */
    public class RosterSyncModule extends ServiceModule {

        public RosterSyncModule() {
            // Passes the enclosing service to ServiceModule, so the module is tied to this
            // instance.
            super(ChimeRosterSyncService.this);
        }

    }

}
