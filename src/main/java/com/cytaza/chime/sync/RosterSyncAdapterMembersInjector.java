/*
 * Completes a constructed RosterSyncAdapter by first running the injector for its
 * AbstractThreadedSyncAdapter superclass and then setting its mixpanel field from a provider.
 */
package com.cytaza.chime.sync;

import android.content.AbstractThreadedSyncAdapter;

import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * MembersInjector for RosterSyncAdapter (injects dependencies)
 */
public final class RosterSyncAdapterMembersInjector implements MembersInjector<RosterSyncAdapter> {
    private final MembersInjector<AbstractThreadedSyncAdapter> superMembersInjector;
    private final Provider<MixpanelTracker> mixpanelProvider;

    public RosterSyncAdapterMembersInjector(final MembersInjector<AbstractThreadedSyncAdapter> superMembersInjector,
                                            Provider<MixpanelTracker> mixpanelProvider) {
        assert superMembersInjector != null;
        this.superMembersInjector = superMembersInjector;
        assert mixpanelProvider != null;
        this.mixpanelProvider = mixpanelProvider;
    }

    @Override
    public void injectMembers(final RosterSyncAdapter instance) {
        // A null instance is rejected with a NullPointerException before any injection takes
        // place.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Superclass injection runs first, then the field declared by RosterSyncAdapter is
            // set.
            superMembersInjector.injectMembers(instance);
            instance.mixpanel = mixpanelProvider.get();
        }
    }

    /**
     * Static alternative to the constructor, taking the same two arguments.
     */
    public static MembersInjector<RosterSyncAdapter> create(
        final MembersInjector<AbstractThreadedSyncAdapter> superMembersInjector,
        Provider<MixpanelTracker> mixpanelProvider) {
        return new RosterSyncAdapterMembersInjector(superMembersInjector, mixpanelProvider);
    }
}
