/*
 * Builds DownloadInitiatorTask objects for dependency injection. It holds one Provider per
 * constructor argument plus a MembersInjector. Each get call asks every provider for a value,
 * constructs the task, and runs member injection on it before returning. Because an AsyncTask can
 * be executed only once, get hands out a new instance on every call.
 */
package com.cytaza.chime.sync;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.sdk.client.ChimeService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Factory for creating {@link DownloadInitiatorTask} instances.
 */
public final class DownloadInitiatorTaskFactory implements Factory<DownloadInitiatorTask> {
    /**
     * Applied to each newly constructed task to fill its injectable members.
     */
    private final MembersInjector<DownloadInitiatorTask> membersInjector;
    private final Provider<DownloadManager> downloadManagerProvider;
    private final Provider<ChimeService> urlProviderProvider;
    private final Provider<Logger2> loggerProvider;
    private final Provider<Context> contextProvider;
    private final Provider<ContentResolver> resolverProvider;
    private final Provider<AttachmentUris> uriProvider;
    private final Provider<ConversationUris> roomUriProvider;

    public DownloadInitiatorTaskFactory(final MembersInjector<DownloadInitiatorTask> membersInjector,
                                        final Provider<DownloadManager> downloadManagerProvider,
                                        final Provider<ChimeService> urlProviderProvider,
                                        final Provider<Logger2> loggerProvider,
                                        final Provider<Context> contextProvider,
                                        final Provider<ContentResolver> resolverProvider,
                                        final Provider<AttachmentUris> uriProvider,
                                        final Provider<ConversationUris> roomUriProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider surfaces
        // later as a NullPointerException inside get.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert downloadManagerProvider != null;
        this.downloadManagerProvider = downloadManagerProvider;
        assert urlProviderProvider != null;
        this.urlProviderProvider = urlProviderProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert resolverProvider != null;
        this.resolverProvider = resolverProvider;
        assert uriProvider != null;
        this.uriProvider = uriProvider;
        assert roomUriProvider != null;
        this.roomUriProvider = roomUriProvider;
    }

    /**
     * injectMembers needs an existing instance, so it runs after the constructor call and before
     * the task is returned.
     */
    public DownloadInitiatorTask get() {
        final DownloadInitiatorTask downloadInitiatorTask =
            new DownloadInitiatorTask(downloadManagerProvider.get(),
                    urlProviderProvider.get(),
                    loggerProvider.get(),
                    contextProvider.get(),
                    resolverProvider.get(),
                    uriProvider.get(),
                    roomUriProvider.get());
        membersInjector.injectMembers(downloadInitiatorTask);
        return downloadInitiatorTask;
    }

    /**
     * Static entry point taking the same arguments in the same order as the constructor; it adds
     * no checks of its own.
     */
    public static Factory<DownloadInitiatorTask> create(
        final MembersInjector<DownloadInitiatorTask> membersInjector,
        final Provider<DownloadManager> downloadManagerProvider,
        final Provider<ChimeService> urlProviderProvider,
        final Provider<Logger2> loggerProvider,
        final Provider<Context> contextProvider,
        final Provider<ContentResolver> resolverProvider,
        final Provider<AttachmentUris> uriProvider,
        final Provider<ConversationUris> roomUriProvider) {
        return new DownloadInitiatorTaskFactory(membersInjector, downloadManagerProvider,
            urlProviderProvider, loggerProvider, contextProvider,
            resolverProvider, uriProvider, roomUriProvider);
    }
}
