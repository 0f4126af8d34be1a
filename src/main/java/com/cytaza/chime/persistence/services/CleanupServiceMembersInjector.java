/*
 * Fills ChimeCleanupService's logger and downloadManager fields from two providers, after first
 * passing the instance to a parent injector for the IntentService part. CleanupServiceComponent
 * builds it through create and calls injectMembers from its inject method.
 */
package com.cytaza.chime.persistence.services;

import android.app.IntentService;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CleanupServiceMembersInjector implements MembersInjector<ChimeCleanupService> {
    private final MembersInjector<IntentService> parentInjector;
    private final Provider<Logger2> loggerProvider;
    private final Provider<DownloadCleaner> downloadManagerProvider;

    public CleanupServiceMembersInjector(MembersInjector<IntentService> parentInjector, Provider<Logger2> loggerProvider, Provider<DownloadCleaner> downloadManagerProvider) {
        // These asserts run only when Java assertions are enabled.
        assert parentInjector != null;
        this.parentInjector = parentInjector;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
        assert downloadManagerProvider != null;
        this.downloadManagerProvider = downloadManagerProvider;
    }

    @Override
    public void injectMembers(ChimeCleanupService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The parent injector runs first, then each provider's get is called once per injection,
        // so a provider that makes new objects gives a new one every time.
        this.parentInjector.injectMembers(instance);
        instance.logger = loggerProvider.get();
        instance.downloadManager = downloadManagerProvider.get();
    }

    public static MembersInjector<ChimeCleanupService> create(MembersInjector<IntentService> parentInjector, Provider<Logger2> loggerProvider, Provider<DownloadCleaner> downloadManagerProvider) {
        return new CleanupServiceMembersInjector(parentInjector, loggerProvider, downloadManagerProvider);
    }
}
