/*
 * Builds the set of objects an UpdateActivity receives, as a child of a
 * ChimeActivity.ActivityComponent. Callers take a Builder from builder(), pass the parent through
 * setComponent and call build, which runs the constructor and so initialize once. initialize wraps
 * parent accessors in Factory objects whose get forwards to the parent on each call and turns a
 * null result into a NullPointerException, so nothing is cached here and the parent decides
 * whether instances are shared. The UpdateComponent accessors read those factories, and the two
 * inject overloads pass their target to members injectors built from some of the same factories.
 */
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
import android.support.v4.content.LocalBroadcastManager;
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
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Component for UpdateActivity; every dependency is taken from the parent activity component.
 */
public final class UpdateActivityComponent implements UpdateActivity.UpdateComponent {
    /**
     * Provider fields are assigned once in initialize and read by the matching accessor further
     * down; the constructor runs initialize before returning, so an accessor never sees one of
     * them unassigned.
     */
    private Provider<Activity> activity;

    private Provider<Context> context;

    /**
     * Supplies Logger2 through getAccountStore, and is passed to both the ChimeApplication
     * injector and the activity injector, so a change to this provider affects both kinds of
     * injection.
     */
    private Provider<Logger2> sessionStore;

    /**
     * Supplies LogSettings through getSettingsStore; it is the first provider passed to the
     * ChimeApplication injector, ahead of sessionStore.
     */
    private Provider<LogSettings> sessionManager;

    /**
     * Supplies DownloadCleaner through getNetworkClient.
     */
    private Provider<DownloadCleaner> syncScheduler;

    /**
     * Supplies MixpanelTracker through getImageLoader.
     */
    private Provider<MixpanelTracker> syncQueue;

    private Provider<SharedPreferences> sharedPreferences;

    private Provider<LocalBroadcastManager> localBroadcastManager;

    private Provider<ConnectivityManager> connectivityManager;

    private Provider<AudioManager> audioManager;

    private Provider<DownloadManager> downloadManager;

    /**
     * Supplies SensorManager through getSensorManager, and is the last of the four providers given
     * to the activity injector.
     */
    private Provider<SensorManager> sensorManager;

    /**
     * Supplies ChimeService through chimeService().
     */
    private Provider<ChimeService> messageSender;

    private Provider<RoomsApi> eventDispatcher;

    private Provider<ChatApi> chatClient;

    private Provider<FileService> chatStore;

    private Provider<VidyoApi> presenceClient;

    /**
     * The three Retrofit providers share one type, so only the field tells them apart:
     * primaryRetrofit serves chatRetrofit, secondaryRetrofit serves fileServiceRetrofit and
     * tertiaryRetrofit serves serviceRetrofit. Swapping two of the assignments would still compile
     * but hand out the wrong client.
     */
    private Provider<Retrofit> primaryRetrofit;

    private Provider<Retrofit> secondaryRetrofit;

    private Provider<Retrofit> tertiaryRetrofit;

    /**
     * Supplies FileAttachmentConfigUpdater through getLoadingNotifier.
     */
    private Provider<FileAttachmentConfigUpdater> authTokenStore;

    private Provider<AccountManager> accountManager;

    private Provider<ContentResolver> contentResolver;

    /**
     * Fills ChimeApplication members from the sessionManager and sessionStore providers;
     * inject(ChimeApplication) uses it.
     */
    private MembersInjector<ChimeApplication> applicationInjector;

    private Provider<Application> application;

    private Provider<ChimeApplication> chimeApplication;

    /**
     * Supplies MimeTypeMap through getMimeTypeMap.
     */
    private Provider<MimeTypeMap> mimeTypeMap;

    /**
     * Supplies UploadHelper through getRequestHelper.
     */
    private Provider<UploadHelper> deviceRegistry;

    /**
     * Supplies OrientationDetector through getPreferences.
     */
    private Provider<OrientationDetector> preferenceHelper;

    /**
     * Supplies AppPreferences through getTokenStore, and is the first provider passed to the
     * activity injector.
     */
    private Provider<AppPreferences> fileHelper;

    /**
     * Supplies PresenceCache through getServiceHelper.
     */
    private Provider<PresenceCache> imageLoader;

    private Provider<Handler> handler;

    /**
     * Supplies ShakeDetector through getShakeDetector, and is also passed to the activity
     * injector.
     */
    private Provider<ShakeDetector> bus;

    /**
     * Injector made by BaseActivityMembersInjector from fileHelper, sessionStore, bus and
     * sensorManager, held here as a MembersInjector for ChimeActivity.
     */
    private MembersInjector<ChimeActivity> receiverInjector;

    /**
     * The same injector object as receiverInjector, typed for UpdateActivity;
     * inject(UpdateActivity) goes through it.
     */
    private MembersInjector<UpdateActivity> updateActivityInjector;

    /**
     * Private, so instances come only from Builder.build, which has already checked that a parent
     * component is set.
     */
    private UpdateActivityComponent(Builder builder) {
        // Checked only when assertions are enabled; build passes this, so the argument is not null
        // on that path.
        assert builder != null;
        initialize(builder);
    }

    /**
     * Returns a new, empty Builder; build fails until setComponent has been given a parent.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters here: the injectors created at the end receive the provider fields as they
     * stand at that moment, so every provider they use must be assigned above them, or they would
     * capture null. The Factory objects themselves do not refer to one another, so their order
     * among themselves does not matter.
     */
    private void initialize(final Builder builder) {
        // Each factory copies builder.component into its own final field when it is created, so a
        // later setComponent call on the same Builder does not change this component.
        this.activity = new Factory<Activity>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Activity get() {
                // get() and provide() perform the same lookup. get() is the one the getters of this
                // class call.
                return provide();
            }

            // Calls the parent on every get and keeps nothing; if the parent returns null, the
            // caller gets a NullPointerException instead of a null Activity.
            public Activity provide() {
                Activity activity = component.getActivity2();
                if (activity == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return activity;
            }
        };
        // Same pattern as activity, forwarding to the parent's getContext and rejecting null.
        this.context = new Factory<Context>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Context get() {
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
        // Backs getAccountStore by calling the same method on the parent; both members injectors
        // depend on this factory.
        this.sessionStore = new Factory<Logger2>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Logger2 get() {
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
        // Backs getSettingsStore; the ChimeApplication injector depends on it, so it is assigned
        // before that injector is built.
        this.sessionManager = new Factory<LogSettings>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public LogSettings get() {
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
        // Forwards to the parent's getNetworkClient for the DownloadCleaner.
        this.syncScheduler = new Factory<DownloadCleaner>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadCleaner get() {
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
        // Forwards to the parent's getImageLoader for the MixpanelTracker.
        this.syncQueue = new Factory<MixpanelTracker>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MixpanelTracker get() {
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
        // Forwards to getSharedPreferences2 on the parent.
        this.sharedPreferences = new Factory<SharedPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SharedPreferences get() {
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
        // Forwards to the parent's getLocalBroadcastManager.
        this.localBroadcastManager = new Factory<LocalBroadcastManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public LocalBroadcastManager get() {
                return provide();
            }

            public LocalBroadcastManager provide() {
                LocalBroadcastManager localBroadcastManager = component.getLocalBroadcastManager();
                if (localBroadcastManager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return localBroadcastManager;
            }
        };
        // Forwards to the parent's getConnectivityManager.
        this.connectivityManager = new Factory<ConnectivityManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ConnectivityManager get() {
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
        // Forwards to the parent's getAudioManager.
        this.audioManager = new Factory<AudioManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AudioManager get() {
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
        // Forwards to the parent's getDownloadManager.
        this.downloadManager = new Factory<DownloadManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadManager get() {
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
        // Besides backing getSensorManager, this factory is read by the activity injector, so it
        // must stay assigned before that injector is created.
        this.sensorManager = new Factory<SensorManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SensorManager get() {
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
        // Forwards to the parent's chimeService(); the accessor of the same name reads
        // messageSender.
        this.messageSender = new Factory<ChimeService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeService get() {
                return provide();
            }

            public ChimeService provide() {
                ChimeService chimeService = component.chimeService();
                if (chimeService == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return chimeService;
            }
        };
        // Forwards to the parent's roomsApi(); the roomsApi accessor reads eventDispatcher.
        this.eventDispatcher = new Factory<RoomsApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public RoomsApi get() {
                return provide();
            }

            public RoomsApi provide() {
                RoomsApi roomsApi = component.roomsApi();
                if (roomsApi == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return roomsApi;
            }
        };
        // Forwards to the parent's chatApi(); the chatApi accessor reads chatClient.
        this.chatClient = new Factory<ChatApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChatApi get() {
                return provide();
            }

            public ChatApi provide() {
                ChatApi chatApi = component.chatApi();
                if (chatApi == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return chatApi;
            }
        };
        // Forwards to the parent's fileService(); the fileService accessor reads chatStore.
        this.chatStore = new Factory<FileService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public FileService get() {
                return provide();
            }

            public FileService provide() {
                FileService fileService = component.fileService();
                if (fileService == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return fileService;
            }
        };
        // Forwards to the parent's vidyoApi(); the vidyoApi accessor reads presenceClient.
        this.presenceClient = new Factory<VidyoApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public VidyoApi get() {
                return provide();
            }

            public VidyoApi provide() {
                VidyoApi vidyoApi = component.vidyoApi();
                if (vidyoApi == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return vidyoApi;
            }
        };
        // Takes the parent's chatRetrofit(); for example, chatRetrofit() on this component calls
        // primaryRetrofit.get(), then provide(), then component.chatRetrofit().
        this.primaryRetrofit = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit get() {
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
        // Takes the parent's fileServiceRetrofit(); the accessor of that name reads
        // secondaryRetrofit.
        this.secondaryRetrofit = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit get() {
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
        // Takes the parent's serviceRetrofit(); the accessor of that name reads tertiaryRetrofit.
        this.tertiaryRetrofit = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit get() {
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
        // Forwards to the parent's getLoadingNotifier for the FileAttachmentConfigUpdater.
        this.authTokenStore = new Factory<FileAttachmentConfigUpdater>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public FileAttachmentConfigUpdater get() {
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
        // Forwards to the parent's getAccountManager.
        this.accountManager = new Factory<AccountManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AccountManager get() {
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
        // Forwards to the parent's contentResolver().
        this.contentResolver = new Factory<ContentResolver>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ContentResolver get() {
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
        this.applicationInjector = ChimeApplicationMembersInjector.create(MembersInjectors.noOp(), this.sessionManager, this.sessionStore);
        // Application and ChimeApplication come from two separate parent accessors,
        // getApplication2 and getChimeApplication; nothing here checks that they return the same
        // object.
        this.application = new Factory<Application>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Application get() {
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
        // Forwards to the parent's getChimeApplication; this factory is not used by the
        // ChimeApplication injector, which reads sessionManager and sessionStore.
        this.chimeApplication = new Factory<ChimeApplication>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeApplication get() {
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
        // Forwards to the parent's getMimeTypeMap.
        this.mimeTypeMap = new Factory<MimeTypeMap>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MimeTypeMap get() {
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
        // Forwards to the parent's getRequestHelper; for example, getRequestHelper() here calls
        // deviceRegistry.get(), then component.getRequestHelper(), and a null there raises
        // NullPointerException with the message below.
        this.deviceRegistry = new Factory<UploadHelper>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public UploadHelper get() {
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
        // Forwards to the parent's getPreferences for the OrientationDetector.
        this.preferenceHelper = new Factory<OrientationDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public OrientationDetector get() {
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
        // Forwards to the parent's getTokenStore; the activity injector reads this factory, so it
        // is assigned before that injector is created.
        this.fileHelper = new Factory<AppPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AppPreferences get() {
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
        // Forwards to the parent's getServiceHelper for the PresenceCache.
        this.imageLoader = new Factory<PresenceCache>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public PresenceCache get() {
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
        // Forwards to the parent's getMainHandler.
        this.handler = new Factory<Handler>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Handler get() {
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
        // Forwards to the parent's getShakeDetector; it is the last provider the activity injector
        // needs, which is why that injector is built right after it.
        this.bus = new Factory<ShakeDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ShakeDetector get() {
                return provide();
            }

            public ShakeDetector provide() {
                ShakeDetector shakeDetector = component.getShakeDetector();
                if (shakeDetector == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return shakeDetector;
            }
        };
        // Built after fileHelper, sessionStore, bus and sensorManager are assigned, because create
        // receives the current field values. The noOp injector passed first does nothing, so no
        // extra injection step runs before this one.
        this.receiverInjector = BaseActivityMembersInjector.create(MembersInjectors.noOp(), this.fileHelper, this.sessionStore, this.bus, this.sensorManager);
        // delegatingTo returns receiverInjector itself under the UpdateActivity type, so injecting
        // an UpdateActivity sets just the members that injector handles.
        this.updateActivityInjector = MembersInjectors.delegatingTo(this.receiverInjector);
    }

    @Override
    public Activity getActivity2() {
        // Each accessor call goes through the factory back to the parent, so two calls return
        // whatever the parent returns on each of them; no instance is kept here.
        return activity.get();
    }

    @Override
    public Context getContext() {
        return context.get();
    }

    @Override
    public Logger2 getAccountStore() {
        // Reads sessionStore, the same provider the two injectors use, so accessor and injection
        // take the same parent method.
        return sessionStore.get();
    }

    @Override
    public LogSettings getSettingsStore() {
        return sessionManager.get();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return syncScheduler.get();
    }

    @Override
    public MixpanelTracker getImageLoader() {
        return syncQueue.get();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return sharedPreferences.get();
    }

    @Override
    public LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager.get();
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return connectivityManager.get();
    }

    @Override
    public AudioManager getAudioManager() {
        return audioManager.get();
    }

    @Override
    public DownloadManager getDownloadManager() {
        return downloadManager.get();
    }

    @Override
    public SensorManager getSensorManager() {
        return sensorManager.get();
    }

    @Override
    public ChimeService chimeService() {
        // Reads messageSender, which calls the parent's chimeService().
        return messageSender.get();
    }

    @Override
    public RoomsApi roomsApi() {
        return eventDispatcher.get();
    }

    @Override
    public ChatApi chatApi() {
        return chatClient.get();
    }

    @Override
    public FileService fileService() {
        return chatStore.get();
    }

    @Override
    public VidyoApi vidyoApi() {
        return presenceClient.get();
    }

    @Override
    public Retrofit chatRetrofit() {
        // Reads primaryRetrofit, which the factory fills from the parent's chatRetrofit().
        return primaryRetrofit.get();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        // Reads secondaryRetrofit, which the factory fills from the parent's
        // fileServiceRetrofit().
        return secondaryRetrofit.get();
    }

    @Override
    public Retrofit serviceRetrofit() {
        // Reads tertiaryRetrofit, which the factory fills from the parent's serviceRetrofit().
        return tertiaryRetrofit.get();
    }

    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return authTokenStore.get();
    }

    @Override
    public AccountManager getAccountManager() {
        return accountManager.get();
    }

    @Override
    public ContentResolver contentResolver() {
        return contentResolver.get();
    }

    @Override
    public void inject(ChimeApplication chimeApplication) {
        // Java picks this overload by the argument's static type; this one passes the object to
        // the injector built from sessionManager and sessionStore.
        applicationInjector.injectMembers(chimeApplication);
    }

    @Override
    public Application getApplication2() {
        // Reads the application factory, not chimeApplication, so the result depends on the
        // parent's getApplication2.
        return application.get();
    }

    @Override
    public ChimeApplication getChimeApplication() {
        return chimeApplication.get();
    }

    @Override
    public MimeTypeMap getMimeTypeMap() {
        return mimeTypeMap.get();
    }

    @Override
    public UploadHelper getRequestHelper() {
        // Reads deviceRegistry, which takes the UploadHelper from the parent's getRequestHelper.
        return deviceRegistry.get();
    }

    @Override
    public OrientationDetector getPreferences() {
        return preferenceHelper.get();
    }

    @Override
    public AppPreferences getTokenStore() {
        // Reads fileHelper, the same provider the activity injector was built with.
        return fileHelper.get();
    }

    @Override
    public PresenceCache getServiceHelper() {
        return imageLoader.get();
    }

    @Override
    public Handler getMainHandler() {
        return handler.get();
    }

    @Override
    public ShakeDetector getShakeDetector() {
        // Reads bus, which takes the ShakeDetector from the parent's getShakeDetector.
        return bus.get();
    }

    @Override
    public void inject(UpdateActivity updateActivity) {
        // Runs the injector built from fileHelper, sessionStore, bus and sensorManager on the
        // given activity.
        updateActivityInjector.injectMembers(updateActivity);
    }

    /**
     * Holds the parent component until build. build can be called more than once, and each call
     * creates a separate UpdateActivityComponent over the same parent.
     */
    public static final class Builder {
        /**
         * build fills this with a new UpdateActivity.ComponentHolder when nothing has set it; this
         * Builder has no setter for it.
         */
        private UpdateActivity.ComponentHolder updateActivityModule;

        /**
         * Parent component that every factory in initialize reads; build refuses to run while it
         * is null.
         */
        private ChimeActivity.ActivityComponent component;

        private Builder() {
        }

        /**
         * Returns the interface type, so callers see UpdateComponent rather than this class. The
         * default holder is created before the parent check, and a missing parent ends in
         * IllegalStateException.
         */
        public UpdateActivity.UpdateComponent build() {
            if (updateActivityModule == null) {
                this.updateActivityModule = new UpdateActivity.ComponentHolder();
            }
            if (component == null) {
                throw new IllegalStateException("component must be set");
            }
            return new UpdateActivityComponent(this);
        }

        /**
         * Rejects null at once with NullPointerException, so build can only find the parent
         * missing when this was never called; a later call replaces the earlier parent, and the
         * Builder is returned for chaining.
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
