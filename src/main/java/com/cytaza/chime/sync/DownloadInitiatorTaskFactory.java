package com.cytaza.chime.sync;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.sdk.client.ChimeService;

/**
 * Factory for creating {@link DownloadInitiatorTask} instances.
 */
public final class DownloadInitiatorTaskFactory implements a.a.b_2 {
    /**
     * Each provider is asked for a value once per get(), so every task gets whatever the providers
     * hand out at that moment.
     */
    private final a.b_2<DownloadInitiatorTask> membersInjector;
    private final c.a.a_2<DownloadManager> downloadManagerProvider;
    private final c.a.a_2<ChimeService> urlProviderProvider;
    private final c.a.a_2<Logger2> loggerProvider;
    private final c.a.a_2<Context> contextProvider;
    private final c.a.a_2<ContentResolver> resolverProvider;
    private final c.a.a_2<AttachmentUris> uriProvider;
    private final c.a.a_2<ConversationUris> roomUriProvider;

    public DownloadInitiatorTaskFactory(final a.b_2<DownloadInitiatorTask> membersInjector,
                                        final c.a.a_2<DownloadManager> downloadManagerProvider,
                                        final c.a.a_2<ChimeService> urlProviderProvider,
                                        final c.a.a_2<Logger2> loggerProvider,
                                        final c.a.a_2<Context> contextProvider,
                                        final c.a.a_2<ContentResolver> resolverProvider,
                                        final c.a.a_2<AttachmentUris> uriProvider,
                                        final c.a.a_2<ConversationUris> roomUriProvider) {
        // These null checks run only when assertions are enabled. With assertions off, a null
        // provider fails later in get().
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
     * The untyped provider entry point, delegating to get().
     */
    @Override
    public Object b() {
        return get();
    }

    /**
     * A new task is built on every call. An AsyncTask can be executed only once, so each download
     * needs its own instance.
     */
    public DownloadInitiatorTask get() {
        final DownloadInitiatorTask downloadInitiatorTask =
            new DownloadInitiatorTask(downloadManagerProvider.b(),
                    urlProviderProvider.b(),
                    loggerProvider.b(),
                    contextProvider.b(),
                    resolverProvider.b(),
                    uriProvider.b(),
                    roomUriProvider.b());
        // Members are injected after construction, once all constructor arguments have been
        // supplied.
        membersInjector.a(downloadInitiatorTask);
        return downloadInitiatorTask;
    }

    /**
     * Static entry point that returns this factory behind its provider interface.
     */
    public static a.a.b_2<DownloadInitiatorTask> create(
        final a.b_2<DownloadInitiatorTask> membersInjector,
        final c.a.a_2<DownloadManager> downloadManagerProvider,
        final c.a.a_2<ChimeService> urlProviderProvider,
        final c.a.a_2<Logger2> loggerProvider,
        final c.a.a_2<Context> contextProvider,
        final c.a.a_2<ContentResolver> resolverProvider,
        final c.a.a_2<AttachmentUris> uriProvider,
        final c.a.a_2<ConversationUris> roomUriProvider) {
        return new DownloadInitiatorTaskFactory(membersInjector, downloadManagerProvider,
            urlProviderProvider, loggerProvider, contextProvider,
            resolverProvider, uriProvider, roomUriProvider);
    }
}
