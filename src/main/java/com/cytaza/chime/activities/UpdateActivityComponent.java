package com.cytaza.chime.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.ChimeApplicationMembersInjector;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.OrientationDetector;

import retrofit2.Retrofit;

/**
 * Component for UpdateActivity; every dependency is taken from the parent activity component.
 */
public final class UpdateActivityComponent implements UpdateActivity.UpdateComponent {
    /**
     * Each field below holds a provider that is assigned once in initialize and never reassigned.
     * The getters read these fields on every call, so none may be left unset when the constructor
     * returns.
     */
    private c.a.a_2<Activity> activity;

    private c.a.a_2<Context> context;

    private c.a.a_2<Logger2> sessionStore;

    private c.a.a_2<LogSettings> sessionManager;

    private c.a.a_2<DownloadCleaner> syncScheduler;

    private c.a.a_2<MixpanelTracker> syncQueue;

    private c.a.a_2<SharedPreferences> sharedPreferences;

    private c.a.a_2<android.support.v4.content.i> localBroadcastManager;

    private c.a.a_2<ConnectivityManager> connectivityManager;

    private c.a.a_2<AudioManager> audioManager;

    private c.a.a_2<DownloadManager> downloadManager;

    private c.a.a_2<SensorManager> sensorManager;

    private c.a.a_2<ChimeService> messageSender;

    private c.a.a_2<RoomsApi> eventDispatcher;

    private c.a.a_2<ChatApi> chatClient;

    private c.a.a_2<FileService> chatStore;

    private c.a.a_2<VidyoApi> presenceClient;

    private c.a.a_2<Retrofit> primaryRetrofit;

    private c.a.a_2<Retrofit> secondaryRetrofit;

    private c.a.a_2<Retrofit> tertiaryRetrofit;

    private c.a.a_2<FileAttachmentConfigUpdater> authTokenStore;

    private c.a.a_2<AccountManager> accountManager;

    private c.a.a_2<ContentResolver> contentResolver;

    private a.b_2<ChimeApplication> applicationInjector;

    private c.a.a_2<Application> application;

    private c.a.a_2<ChimeApplication> chimeApplication;

    private c.a.a_2<MimeTypeMap> mimeTypeMap;

    private c.a.a_2<UploadHelper> deviceRegistry;

    private c.a.a_2<OrientationDetector> preferenceHelper;

    private c.a.a_2<AppPreferences> fileHelper;

    private c.a.a_2<PresenceCache> imageLoader;

    private c.a.a_2<Handler> handler;

    private c.a.a_2<com.squareup.b.a_2> bus;

    private a.b_2<ChimeActivity> receiverInjector;

    private a.b_2<UpdateActivity> updateActivityInjector;

    /**
     * This constructor is reachable only through Builder.build, which has already checked that the
     * parent component is set. Every provider created below therefore has a non-null parent to
     * call.
     */
    private UpdateActivityComponent(Builder builder) {
        // This check runs only when the JVM has assertions enabled. build always passes itself
        // here, so it does not fire in practice.
        assert builder != null;
        initialize(builder);
    }

    /**
     * To create this component, call setComponent and then build on the returned builder. Calling
     * build without setComponent throws IllegalStateException.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters in this method. The injectors near the end are created from the provider
     * fields as they stand at that moment. Every provider they take (sessionManager, sessionStore,
     * fileHelper, bus, sensorManager) must be assigned above them. Moving an injector earlier
     * would hand it a null field.
     */
    private void initialize(final Builder builder) {
        // The parent component is copied into the provider when the provider is created. A later
        // setComponent on the same builder does not change what this instance delegates to.
        this.activity = new a.a.b_2<Activity>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Activity b() {
                // b() and provide() perform the same lookup. b() is the one the getters of this
                // class call.
                return provide();
            }

            public Activity provide() {
                // Nothing is cached. Every call asks the parent again, so this component returns
                // whatever instance, shared or new, the parent returns each time.
                Activity activity = component.getActivity2();
                if (activity == null) {
                    // A null from the parent fails here, on first use of the dependency, not when
                    // build runs. The same check and message repeat in every provider below.
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return activity;
            }
        };
        this.context = new a.a.b_2<Context>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Context b() {
                return provide();
            }

            public Context provide() {
                Context context = component.getContext();
                if (context == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return context;
            }
        };
        this.sessionStore = new a.a.b_2<Logger2>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Logger2 b() {
                return provide();
            }

            public Logger2 provide() {
                Logger2 accountStore = component.getAccountStore();
                if (accountStore == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return accountStore;
            }
        };
        this.sessionManager = new a.a.b_2<LogSettings>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public LogSettings b() {
                return provide();
            }

            public LogSettings provide() {
                LogSettings settingsStore = component.getSettingsStore();
                if (settingsStore == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return settingsStore;
            }
        };
        this.syncScheduler = new a.a.b_2<DownloadCleaner>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadCleaner b() {
                return provide();
            }

            public DownloadCleaner provide() {
                DownloadCleaner networkClient = component.getNetworkClient();
                if (networkClient == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return networkClient;
            }
        };
        this.syncQueue = new a.a.b_2<MixpanelTracker>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MixpanelTracker b() {
                return provide();
            }

            public MixpanelTracker provide() {
                MixpanelTracker imageLoader = component.getImageLoader();
                if (imageLoader == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return imageLoader;
            }
        };
        this.sharedPreferences = new a.a.b_2<SharedPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SharedPreferences b() {
                return provide();
            }

            public SharedPreferences provide() {
                SharedPreferences sharedPreferences = component.getSharedPreferences2();
                if (sharedPreferences == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return sharedPreferences;
            }
        };
        this.localBroadcastManager = new a.a.b_2<android.support.v4.content.i>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public android.support.v4.content.i b() {
                return provide();
            }

            public android.support.v4.content.i provide() {
                android.support.v4.content.i localBroadcastManager = component.getLocalBroadcastManager();
                if (localBroadcastManager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return localBroadcastManager;
            }
        };
        this.connectivityManager = new a.a.b_2<ConnectivityManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ConnectivityManager b() {
                return provide();
            }

            public ConnectivityManager provide() {
                ConnectivityManager connectivityManager = component.getConnectivityManager();
                if (connectivityManager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return connectivityManager;
            }
        };
        this.audioManager = new a.a.b_2<AudioManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AudioManager b() {
                return provide();
            }

            public AudioManager provide() {
                AudioManager audioManager = component.getAudioManager();
                if (audioManager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return audioManager;
            }
        };
        this.downloadManager = new a.a.b_2<DownloadManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadManager b() {
                return provide();
            }

            public DownloadManager provide() {
                DownloadManager downloadManager = component.getDownloadManager();
                if (downloadManager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return downloadManager;
            }
        };
        this.sensorManager = new a.a.b_2<SensorManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SensorManager b() {
                return provide();
            }

            public SensorManager provide() {
                SensorManager sensorManager = component.getSensorManager();
                if (sensorManager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return sensorManager;
            }
        };
        this.messageSender = new a.a.b_2<ChimeService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeService b() {
                return provide();
            }

            public ChimeService provide() {
                ChimeService retryHandler = component.retryHandler();
                if (retryHandler == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return retryHandler;
            }
        };
        this.eventDispatcher = new a.a.b_2<RoomsApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public RoomsApi b() {
                return provide();
            }

            public RoomsApi provide() {
                RoomsApi serviceApi = component.serviceApi();
                if (serviceApi == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return serviceApi;
            }
        };
        this.chatClient = new a.a.b_2<ChatApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChatApi b() {
                return provide();
            }

            public ChatApi provide() {
                ChatApi conversationApi = component.conversationApi();
                if (conversationApi == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return conversationApi;
            }
        };
        this.chatStore = new a.a.b_2<FileService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public FileService b() {
                return provide();
            }

            public FileService provide() {
                FileService fileServiceApi = component.fileServiceApi();
                if (fileServiceApi == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return fileServiceApi;
            }
        };
        this.presenceClient = new a.a.b_2<VidyoApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public VidyoApi b() {
                return provide();
            }

            public VidyoApi provide() {
                VidyoApi chatApi = component.chatApi();
                if (chatApi == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return chatApi;
            }
        };
        // The three Retrofit providers share one type, so only the parent method called inside
        // each one tells them apart. primaryRetrofit reads chatRetrofit, secondaryRetrofit reads
        // fileServiceRetrofit, and tertiaryRetrofit reads serviceRetrofit. Swapping these compiles
        // but wires the wrong instance into every consumer.
        this.primaryRetrofit = new a.a.b_2<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit b() {
                return provide();
            }

            public Retrofit provide() {
                Retrofit chatRetrofit = component.chatRetrofit();
                if (chatRetrofit == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return chatRetrofit;
            }
        };
        this.secondaryRetrofit = new a.a.b_2<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit b() {
                return provide();
            }

            public Retrofit provide() {
                Retrofit fileServiceRetrofit = component.fileServiceRetrofit();
                if (fileServiceRetrofit == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return fileServiceRetrofit;
            }
        };
        this.tertiaryRetrofit = new a.a.b_2<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit b() {
                return provide();
            }

            public Retrofit provide() {
                Retrofit serviceRetrofit = component.serviceRetrofit();
                if (serviceRetrofit == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return serviceRetrofit;
            }
        };
        this.authTokenStore = new a.a.b_2<FileAttachmentConfigUpdater>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public FileAttachmentConfigUpdater b() {
                return provide();
            }

            public FileAttachmentConfigUpdater provide() {
                FileAttachmentConfigUpdater loadingNotifier = component.getLoadingNotifier();
                if (loadingNotifier == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return loadingNotifier;
            }
        };
        this.accountManager = new a.a.b_2<AccountManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AccountManager b() {
                return provide();
            }

            public AccountManager provide() {
                AccountManager accountManager = component.getAccountManager();
                if (accountManager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return accountManager;
            }
        };
        this.contentResolver = new a.a.b_2<ContentResolver>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ContentResolver b() {
                return provide();
            }

            public ContentResolver provide() {
                ContentResolver contentResolver = component.contentResolver();
                if (contentResolver == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return contentResolver;
            }
        };
        // static calls made through a typed null reference
        this.applicationInjector = ChimeApplicationMembersInjector.create(((a.a.c_2) null).a(), this.sessionManager, this.sessionStore);
        this.application = new a.a.b_2<Application>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Application b() {
                return provide();
            }

            public Application provide() {
                Application application = component.getApplication2();
                if (application == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return application;
            }
        };
        this.chimeApplication = new a.a.b_2<ChimeApplication>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeApplication b() {
                return provide();
            }

            public ChimeApplication provide() {
                ChimeApplication chimeApplication = component.getChimeApplication();
                if (chimeApplication == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return chimeApplication;
            }
        };
        this.mimeTypeMap = new a.a.b_2<MimeTypeMap>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MimeTypeMap b() {
                return provide();
            }

            public MimeTypeMap provide() {
                MimeTypeMap mimeTypeMap = component.getMimeTypeMap();
                if (mimeTypeMap == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return mimeTypeMap;
            }
        };
        this.deviceRegistry = new a.a.b_2<UploadHelper>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public UploadHelper b() {
                return provide();
            }

            public UploadHelper provide() {
                UploadHelper requestHelper = component.getRequestHelper();
                if (requestHelper == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return requestHelper;
            }
        };
        this.preferenceHelper = new a.a.b_2<OrientationDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public OrientationDetector b() {
                return provide();
            }

            public OrientationDetector provide() {
                OrientationDetector preferences = component.getPreferences();
                if (preferences == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return preferences;
            }
        };
        this.fileHelper = new a.a.b_2<AppPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AppPreferences b() {
                return provide();
            }

            public AppPreferences provide() {
                AppPreferences tokenStore = component.getTokenStore();
                if (tokenStore == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return tokenStore;
            }
        };
        this.imageLoader = new a.a.b_2<PresenceCache>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public PresenceCache b() {
                return provide();
            }

            public PresenceCache provide() {
                PresenceCache serviceHelper = component.getServiceHelper();
                if (serviceHelper == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return serviceHelper;
            }
        };
        this.handler = new a.a.b_2<Handler>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Handler b() {
                return provide();
            }

            public Handler provide() {
                Handler mainHandler = component.getMainHandler();
                if (mainHandler == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return mainHandler;
            }
        };
        this.bus = new a.a.b_2<com.squareup.b.a_2>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public com.squareup.b.a_2 b() {
                return provide();
            }

            public com.squareup.b.a_2 provide() {
                com.squareup.b.a_2 shakeDetector = component.getShakeDetector();
                if (shakeDetector == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return shakeDetector;
            }
        };
        // This line must stay after the fileHelper, sessionStore, bus and sensorManager providers
        // are assigned. They are passed in as the fields stand now, and a field still null at this
        // point would be passed as null.
        this.receiverInjector = PresenterFactory.create(((a.a.c_2) null).a(), this.fileHelper, this.sessionStore, this.bus, this.sensorManager);
        // This injector is built from receiverInjector, so it has to follow the line above.
        // inject(UpdateActivity) goes through it.
        this.updateActivityInjector = ((a.a.c_2) null).a(this.receiverInjector);
    }

    /**
     * Every getter in this class only forwards to the matching provider field. A null from the
     * parent surfaces at the getter call as a NullPointerException.
     */
    @Override
    public Activity getActivity2() {
        return activity.b();
    }

    @Override
    public Context getContext() {
        return context.b();
    }

    @Override
    public Logger2 getAccountStore() {
        return sessionStore.b();
    }

    @Override
    public LogSettings getSettingsStore() {
        return sessionManager.b();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return syncScheduler.b();
    }

    @Override
    public MixpanelTracker getImageLoader() {
        return syncQueue.b();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return sharedPreferences.b();
    }

    @Override
    public android.support.v4.content.i getLocalBroadcastManager() {
        return localBroadcastManager.b();
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return connectivityManager.b();
    }

    @Override
    public AudioManager getAudioManager() {
        return audioManager.b();
    }

    @Override
    public DownloadManager getDownloadManager() {
        return downloadManager.b();
    }

    @Override
    public SensorManager getSensorManager() {
        return sensorManager.b();
    }

    @Override
    public ChimeService retryHandler() {
        return messageSender.b();
    }

    @Override
    public RoomsApi serviceApi() {
        return eventDispatcher.b();
    }

    @Override
    public ChatApi conversationApi() {
        return chatClient.b();
    }

    @Override
    public FileService fileServiceApi() {
        return chatStore.b();
    }

    @Override
    public VidyoApi chatApi() {
        return presenceClient.b();
    }

    @Override
    public Retrofit chatRetrofit() {
        return primaryRetrofit.b();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        return secondaryRetrofit.b();
    }

    @Override
    public Retrofit serviceRetrofit() {
        return tertiaryRetrofit.b();
    }

    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return authTokenStore.b();
    }

    @Override
    public AccountManager getAccountManager() {
        return accountManager.b();
    }

    @Override
    public ContentResolver contentResolver() {
        return contentResolver.b();
    }

    /**
     * Application members are injected through applicationInjector. That injector was given the
     * sessionManager and sessionStore providers when initialize ran.
     */
    @Override
    public void inject(ChimeApplication chimeApplication) {
        applicationInjector.a(chimeApplication);
    }

    @Override
    public Application getApplication2() {
        return application.b();
    }

    @Override
    public ChimeApplication getChimeApplication() {
        return chimeApplication.b();
    }

    @Override
    public MimeTypeMap getMimeTypeMap() {
        return mimeTypeMap.b();
    }

    @Override
    public UploadHelper getRequestHelper() {
        return deviceRegistry.b();
    }

    @Override
    public OrientationDetector getPreferences() {
        return preferenceHelper.b();
    }

    @Override
    public AppPreferences getTokenStore() {
        return fileHelper.b();
    }

    @Override
    public PresenceCache getServiceHelper() {
        return imageLoader.b();
    }

    @Override
    public Handler getMainHandler() {
        return handler.b();
    }

    @Override
    public com.squareup.b.a_2 getShakeDetector() {
        return bus.b();
    }

    /**
     * Members of the activity are set through updateActivityInjector, which initialize built from
     * receiverInjector.
     */
    @Override
    public void inject(UpdateActivity updateActivity) {
        updateActivityInjector.a(updateActivity);
    }

    /**
     * Only setComponent is public, so the parent component is the one input a caller must supply.
     */
    public static final class Builder {
        private UpdateActivity.ComponentHolder updateActivityModule;

        private ChimeActivity.ActivityComponent component;

        private Builder() {
        }

        /**
         * This method may be called more than once. Each call creates a separate component that
         * copies the builder's parent as it is at that moment.
         */
        public UpdateActivity.UpdateComponent build() {
            // When no holder was set, a new ComponentHolder is created as the default.
            if (updateActivityModule == null) {
                this.updateActivityModule = new UpdateActivity.ComponentHolder();
            }
            // This branch is reached only if setComponent was never called, because setComponent
            // itself rejects null.
            if (component == null) {
                throw new IllegalStateException("component must be set");
            }
            return new UpdateActivityComponent(this);
        }

        /**
         * Null is rejected immediately, so the error points at this call rather than at build. The
         * method returns the builder so calls can be chained.
         */
        public Builder setComponent(ChimeActivity.ActivityComponent component) {
            if (component == null) {
                throw new NullPointerException("component");
            }
            this.component = component;
            return this;
        }
    }
}
