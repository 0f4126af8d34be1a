/*
 * Prepares a SettingsActivity by running the ChimeActivity members injector and then storing a
 * MixpanelTracker from its provider.
 */
package com.cytaza.chime.activities;

import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsActivityMembersInjector
        implements MembersInjector<SettingsActivity> {
    private final MembersInjector<ChimeActivity> baseInjector;
    private final Provider<MixpanelTracker> trackerProvider;

    public SettingsActivityMembersInjector(
            MembersInjector<ChimeActivity> baseInjector,
            Provider<MixpanelTracker> trackerProvider) {
        // Neither argument may be null; the asserts check this only when assertions are enabled.
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public void injectMembers(SettingsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Superclass fields go in first, so by the time presenter is set the ChimeActivity part of
        // the instance is already injected.
        baseInjector.injectMembers(instance);
        // The MixpanelTracker is stored in the field named presenter, and the provider is asked
        // for it once per injection.
        instance.presenter = trackerProvider.get();
    }

    public static MembersInjector<SettingsActivity> create(
            MembersInjector<ChimeActivity> baseInjector,
            Provider<MixpanelTracker> trackerProvider) {
        return new SettingsActivityMembersInjector(baseInjector, trackerProvider);
    }
}
