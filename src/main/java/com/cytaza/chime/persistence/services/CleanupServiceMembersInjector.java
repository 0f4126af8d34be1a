package com.cytaza.chime.persistence.services;

import android.app.IntentService;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;

/**
 * Sets the package-private logger and downloadManager fields of ChimeCleanupService.
 */
public final class CleanupServiceMembersInjector implements a.b_2<ChimeCleanupService> {
    private final a.b_2<IntentService> parentInjector;
    private final c.a.a_2<Logger2> loggerProvider;
    private final c.a.a_2<DownloadCleaner> downloadManagerProvider;

    public CleanupServiceMembersInjector(a.b_2<IntentService> parentInjector, c.a.a_2<Logger2> loggerProvider, c.a.a_2<DownloadCleaner> downloadManagerProvider) {
        // These asserts run only when assertions are enabled. Otherwise a null argument is
        // accepted here.
        assert parentInjector != null;
        this.parentInjector = parentInjector;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
        assert downloadManagerProvider != null;
        this.downloadManagerProvider = downloadManagerProvider;
    }

    @Override
    public void a(ChimeCleanupService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The parent injector runs first. Then each field gets the value its provider returns on
        // this call.
        this.parentInjector.a(instance);
        instance.logger = loggerProvider.b();
        instance.downloadManager = downloadManagerProvider.b();
    }

    public static a.b_2<ChimeCleanupService> create(a.b_2<IntentService> parentInjector, c.a.a_2<Logger2> loggerProvider, c.a.a_2<DownloadCleaner> downloadManagerProvider) {
        return new CleanupServiceMembersInjector(parentInjector, loggerProvider, downloadManagerProvider);
    }
}
