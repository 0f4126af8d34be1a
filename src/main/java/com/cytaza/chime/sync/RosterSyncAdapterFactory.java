package com.cytaza.chime.sync;

import android.content.Context;

/**
 * Factory for creating {@link RosterSyncAdapter} instances.
 */
public final class RosterSyncAdapterFactory implements a.a.b_2 {
    private final a.b_2<RosterSyncAdapter> membersInjector;
    private final c.a.a_2<Context> contextProvider;

    public RosterSyncAdapterFactory(
        a.b_2<RosterSyncAdapter> membersInjector,
        c.a.a_2<Context> contextProvider) {
        // These checks run only when assertions are enabled.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object b() {
        return get();
    }

    /**
     * Each call builds a new adapter and injects it before returning, so mixpanel is set before
     * any sync uses it.
     */
    public RosterSyncAdapter get() {
        final RosterSyncAdapter rosterSyncAdapter =
            new RosterSyncAdapter(contextProvider.b());
        membersInjector.a(rosterSyncAdapter);
        return rosterSyncAdapter;
    }

    public static a.a.b_2<RosterSyncAdapter> create(
        final a.b_2<RosterSyncAdapter> membersInjector,
        final c.a.a_2<Context> contextProvider) {
        return new RosterSyncAdapterFactory(membersInjector, contextProvider);
    }
}
