package com.cytaza.chime.sync;

import android.content.AbstractThreadedSyncAdapter;

import com.cytaza.chime.common.store.MixpanelTracker;

/**
 * MembersInjector for RosterSyncAdapter (injects dependencies)
 */
public final class RosterSyncAdapterMembersInjector implements a.b_2<RosterSyncAdapter> {
    private final a.b_2<AbstractThreadedSyncAdapter> superMembersInjector;
    private final c.a.a_2<MixpanelTracker> mixpanelProvider;

    public RosterSyncAdapterMembersInjector(final a.b_2<AbstractThreadedSyncAdapter> superMembersInjector,
                                            c.a.a_2<MixpanelTracker> mixpanelProvider) {
        assert superMembersInjector != null;
        this.superMembersInjector = superMembersInjector;
        assert mixpanelProvider != null;
        this.mixpanelProvider = mixpanelProvider;
    }

    /**
     * Superclass members are injected first, then mixpanel from the provider. An adapter built
     * without this call keeps a null tracker.
     */
    @Override
    public void a(final RosterSyncAdapter instance) {
        // A null instance fails here, before any member is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            superMembersInjector.a(instance);
            instance.mixpanel = mixpanelProvider.b();
        }
    }

    public static a.b_2<RosterSyncAdapter> create(
        final a.b_2<AbstractThreadedSyncAdapter> superMembersInjector,
        c.a.a_2<MixpanelTracker> mixpanelProvider) {
        return new RosterSyncAdapterMembersInjector(superMembersInjector, mixpanelProvider);
    }
}
