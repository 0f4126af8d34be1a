/*
 * Supplies the ConferenceController from VidyoActivity.VidyoModule.provideConferenceManager on
 * every get(), and throws NullPointerException if the module returns null.
 */
package com.cytaza.chime.activities;

import com.raldetra.ConferenceController;
import dagger.internal.Factory;

public final class WatcherFactory implements Factory<ConferenceController> {
    private final VidyoActivity.VidyoModule module;

    @Override
    public ConferenceController get() {
        return provideWatcher();
    }

    public WatcherFactory(VidyoActivity.VidyoModule module) {
        assert module != null;
        this.module = module;
    }

    public ConferenceController provideWatcher() {
        // No argument is passed to the module, so the controller depends only on the module's own
        // state. The module is called again on each get(), with nothing cached here.
        ConferenceController watcher = module.provideConferenceManager();
        if (watcher == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return watcher;
    }

    public static Factory<ConferenceController> create(VidyoActivity.VidyoModule module) {
        return new WatcherFactory(module);
    }
}
