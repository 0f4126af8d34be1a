/*
 * Builds a RosterSyncAdapter from an injected Context through its public constructor, then runs
 * member injection on it, which fills the mixpanel field. Each get call returns a new adapter.
 */
package com.cytaza.chime.sync;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Factory for creating {@link RosterSyncAdapter} instances.
 */
public final class RosterSyncAdapterFactory implements Factory<RosterSyncAdapter> {
    private final MembersInjector<RosterSyncAdapter> membersInjector;
    private final Provider<Context> contextProvider;

    public RosterSyncAdapterFactory(
        MembersInjector<RosterSyncAdapter> membersInjector,
        Provider<Context> contextProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    /**
     * injectMembers must follow construction; without it the adapter's mixpanel field stays null.
     */
    public RosterSyncAdapter get() {
        final RosterSyncAdapter rosterSyncAdapter =
            new RosterSyncAdapter(contextProvider.get());
        membersInjector.injectMembers(rosterSyncAdapter);
        return rosterSyncAdapter;
    }

    public static Factory<RosterSyncAdapter> create(
        final MembersInjector<RosterSyncAdapter> membersInjector,
        final Provider<Context> contextProvider) {
        return new RosterSyncAdapterFactory(membersInjector, contextProvider);
    }
}
