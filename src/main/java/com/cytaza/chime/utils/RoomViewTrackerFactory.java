/*
 * Supplies RoomViewTracker instances to the dependency graph. Each get() builds a new tracker from
 * whatever the context and event tracker providers return at that moment, so no tracker is shared
 * between calls. create is a static shortcut to the constructor.
 */
package com.cytaza.chime.utils;

import android.content.Context;

import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RoomViewTrackerFactory implements Factory<RoomViewTracker> {
    private final Provider<Context> contextProvider;
    private final Provider<MixpanelTracker> eventTrackerProvider;

    public RoomViewTrackerFactory(Provider<Context> contextProvider, Provider<MixpanelTracker> eventTrackerProvider) {
        // Null providers are caught only when Java assertions are enabled.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert eventTrackerProvider != null;
        this.eventTrackerProvider = eventTrackerProvider;
    }

    @Override
    public RoomViewTracker get() {
        return new RoomViewTracker(contextProvider.get(), eventTrackerProvider.get());
    }

    public static Factory<RoomViewTracker> create(Provider<Context> contextProvider, Provider<MixpanelTracker> eventTrackerProvider) {
        return new RoomViewTrackerFactory(contextProvider, eventTrackerProvider);
    }

}
