/*
 * Wires the dependencies of a ConversationContentFragment from a parent
 * ConversationActivity.ConversationComponent, using Dagger providers. The Builder collects a
 * ComponentModule and the parent component, and build() refuses to continue unless both are set.
 * The private constructor then runs initialize once. initialize wraps each parent accessor in a
 * Factory that refuses null, then feeds those providers into factories for SyncUtils, the two
 * download tasks, the attachment URI helpers, AttachmentHelper and RoomViewTracker, and last into
 * the fragment's members injector. inject(fragment) hands the fragment to that injector, so no
 * dependency values are kept in this class, only the providers that yield them.
 */
package com.cytaza.chime.fragments;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.webkit.MimeTypeMap;

import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.AttachmentUrisFactory;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.ConversationUrisFactory;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sync.DownloadInitiatorTask;
import com.cytaza.chime.sync.DownloadInitiatorTaskFactory;
import com.cytaza.chime.sync.DownloadMonitorTask;
import com.cytaza.chime.sync.DownloadMonitorTaskFactory;
import com.cytaza.chime.sync.ProviderFactory;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.sync.ProviderMembersInjector;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.AttachmentHelper;
import com.cytaza.chime.utils.AttachmentHelperFactory;
import com.cytaza.chime.utils.RoomViewTracker;
import com.cytaza.chime.utils.RoomViewTrackerFactory;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Every provider field is private and assigned only inside initialize, so the graph is complete
 * and unchanging once build() has returned an instance.
 */
public final class ConversationFragmentComponent implements ConversationContentFragment.ConversationComponent
{

    /**
     * Supplies the Logger2 returned by the parent's getAccountStore(); it is passed to both
     * download tasks, AttachmentHelper and the fragment injector.
     */
    private Provider<Logger2> executorProvider;

    /**
     * Supplies the AppPreferences returned by the parent's getTokenStore(); it is used both by the
     * SyncUtils members injector and by the fragment injector.
     */
    private Provider<AppPreferences> utilsProvider;

    /**
     * Supplies SyncUtils instances built by ProviderFactory from repositoryLazy and the
     * Application provider.
     */
    private Provider<SyncUtils> repositoryProvider;

    private Provider<MimeTypeMap> mimeTypeMapProvider;

    /**
     * Supplies the UploadHelper returned by the parent's getRequestHelper(); it is consumed only
     * through repositoryLazy.
     */
    private Provider<UploadHelper> sdkProvider;

    /**
     * Members injector for SyncUtils, built from the MimeTypeMap, UploadHelper and AppPreferences
     * providers and handed to ProviderFactory.
     */
    private MembersInjector<SyncUtils> repositoryLazy;

    private Provider<Application> applicationProvider;

    private Provider<ContentResolver> contentResolverProvider;

    private Provider<DownloadManager> downloadManagerProvider;

    private Provider<Context> contextProvider;

    private Provider<AttachmentUris> storageProvider;

    private Provider<ConversationUris> storageCallbackProvider;

    private Provider<DownloadMonitorTask> downloadRepositoryProvider;

    /**
     * Supplies the ChimeService from the parent; it reaches the fragment only through
     * DownloadInitiatorTask.
     */
    private Provider<ChimeService> sdkActionProvider;

    private Provider<DownloadInitiatorTask> downloadServiceProvider;

    private Provider<AttachmentHelper> fileUtilsProvider;

    /**
     * Supplies the MixpanelTracker returned by the parent's getImageLoader(); it is shared by
     * RoomViewTracker and the fragment injector.
     */
    private Provider<MixpanelTracker> userProvider;

    private Provider<RoomViewTracker> mediaProvider;

    /**
     * Supplies the PresenceCache returned by the parent's getServiceHelper().
     */
    private Provider<PresenceCache> clientProvider;

    private MembersInjector<ConversationContentFragment> attachmentFragmentMembersInjector;

    /**
     * Only reachable through Builder.build(), which has already checked both inputs; the assert
     * runs only when JVM assertions are enabled.
     */
    private ConversationFragmentComponent(Builder builder)
    {
        assert builder != null;
        initialize(builder);
    }

    /**
     * Callers must call setModule and setComponent on the returned Builder before build(), or
     * build() throws IllegalStateException.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * The order of assignments here matters. Each factory call reads the provider fields it is
     * given at that moment, so passing a field before it is assigned would hand in null. For
     * example, repositoryLazy must follow mimeTypeMapProvider, sdkProvider and utilsProvider, and
     * repositoryProvider must follow repositoryLazy and applicationProvider.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder)
    {
        // Each anonymous Factory below copies builder.component into its own final field when it
        // is created, so it keeps that parent even if the Builder is changed later. It also calls
        // the parent again on every get() instead of keeping the result.
        utilsProvider = new Factory<AppPreferences>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public AppPreferences get()
            {
                AppPreferences provided = component.getTokenStore();
                // A null from the parent becomes a NullPointerException here, at lookup time,
                // instead of null reaching a consumer that expects a value.
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        executorProvider = new Factory<Logger2>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public Logger2 get()
            {
                Logger2 provided = component.getAccountStore();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        mimeTypeMapProvider = new Factory<MimeTypeMap>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public MimeTypeMap get()
            {
                MimeTypeMap provided = component.getMimeTypeMap();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        sdkProvider = new Factory<UploadHelper>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public UploadHelper get()
            {
                UploadHelper provided = component.getRequestHelper();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Built before repositoryProvider because ProviderFactory takes it as its first argument.
        repositoryLazy = ProviderMembersInjector.create(
                mimeTypeMapProvider, sdkProvider, utilsProvider);

        applicationProvider = new Factory<Application>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public Application get()
            {
                Application provided = component.getApplication2();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        repositoryProvider = ProviderFactory.create(repositoryLazy,
                applicationProvider);

        contentResolverProvider = new Factory<ContentResolver>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public ContentResolver get()
            {
                ContentResolver provided = component.contentResolver();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        downloadManagerProvider = new Factory<DownloadManager>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public DownloadManager get()
            {
                DownloadManager provided = component.getDownloadManager();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        contextProvider = new Factory<Context>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public Context get()
            {
                Context provided = component.getContext();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Both URI helpers are built from the same Context provider, and they must exist before
        // either download task factory, since both tasks take them.
        storageProvider = AttachmentUrisFactory.create(contextProvider);

        storageCallbackProvider = ConversationUrisFactory.create(contextProvider);

        // The monitor task gets a no-op members injector plus the content resolver, download
        // manager, both URI helpers and Logger2 providers, in the order this factory's create
        // method declares.
        downloadRepositoryProvider =
                DownloadMonitorTaskFactory.create(
                        MembersInjectors.noOp(),
                        contentResolverProvider,
                        downloadManagerProvider,
                        storageProvider,
                        storageCallbackProvider,
                        executorProvider);

        // Assigned just before downloadServiceProvider, which is its only consumer here.
        sdkActionProvider = new Factory<ChimeService>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public ChimeService get()
            {
                ChimeService provided = component.chimeService();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // The initiator task needs most of the same providers as the monitor task, plus
        // ChimeService and Context.
        downloadServiceProvider =
                DownloadInitiatorTaskFactory.create(
                        MembersInjectors.noOp(),
                        downloadManagerProvider,
                        sdkActionProvider,
                        executorProvider,
                        contextProvider,
                        contentResolverProvider,
                        storageProvider,
                        storageCallbackProvider);

        fileUtilsProvider =
                AttachmentHelperFactory
                        .create(mimeTypeMapProvider, contentResolverProvider, executorProvider);

        userProvider = new Factory<MixpanelTracker>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public MixpanelTracker get()
            {
                MixpanelTracker provided = component.getImageLoader();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // RoomViewTracker depends on Context and MixpanelTracker, so both providers are assigned
        // before this line.
        mediaProvider = RoomViewTrackerFactory.create(contextProvider, userProvider);

        clientProvider = new Factory<PresenceCache>()
        {
            private final ConversationActivity.ConversationComponent component = builder.component;

            public PresenceCache get()
            {
                PresenceCache provided = component.getServiceHelper();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Built last because it takes twelve of the providers above after the no-op injector.
        // applicationProvider, contextProvider, sdkProvider, sdkActionProvider and the two URI
        // helpers are not passed directly; they reach the fragment only through the factories
        // built from them.
        attachmentFragmentMembersInjector = AttachmentFragment_MembersInjector.create(
                MembersInjectors.noOp(),
                utilsProvider,
                executorProvider,
                repositoryProvider,
                mimeTypeMapProvider,
                downloadRepositoryProvider,
                downloadManagerProvider,
                downloadServiceProvider,
                fileUtilsProvider,
                clientProvider,
                contentResolverProvider,
                mediaProvider,
                userProvider);
    }

    @Override
    public void inject(ConversationContentFragment fragment)
    {
        // Delegates the fragment to the members injector assembled in initialize. Calling this
        // repeatedly on the same fragment simply injects it again from the same providers.
        attachmentFragmentMembersInjector.injectMembers(fragment);
    }

    /**
     * Collects the two inputs needed by build(). The private constructor means the only way to get
     * one is ConversationFragmentComponent.builder().
     */
    public static final class Builder
    {
        private ConversationContentFragment.ComponentModule module;

        private ConversationActivity.ConversationComponent component;

        private Builder()
        {
        }

        /**
         * The module is checked before the parent component, so when both are missing the
         * exception names the module.
         */
        public ConversationContentFragment.ConversationComponent build()
        {
            if (module == null)
            {
                throw new IllegalStateException("module must be set");
            }
            if (component == null)
            {
                throw new IllegalStateException("component must be set");
            }
            return new ConversationFragmentComponent(this);
        }

        /**
         * Null is rejected at once with a NullPointerException, so a bad argument fails at the
         * call site rather than later in build(). The Builder is returned for chaining.
         */
        public Builder setModule(ConversationContentFragment.ComponentModule module)
        {
            if (module == null)
            {
                throw new NullPointerException("module");
            }
            this.module = module;
            return this;
        }


        /**
         * Same null rule as setModule. Calling it again replaces the stored parent for any later
         * build().
         */
        public Builder setComponent(ConversationActivity.ConversationComponent component)
        {
            if (component == null)
            {
                throw new NullPointerException("component");
            }
            this.component = component;
            return this;
        }
    }

}
