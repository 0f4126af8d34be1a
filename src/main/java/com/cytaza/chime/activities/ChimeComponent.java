/*
 * Adapts a parent ChimeActivity.ActivityComponent to the
 * ChimeActivityWithConnection.ActivityComponent interface by forwarding each accessor to the
 * parent method of the same name. Callers get a Builder from builder(), pass the parent to
 * setComponent, then call build(). The private constructor hands that Builder to initialize, which
 * wraps each parent method in a Factory that rejects null. The public accessors only call get() on
 * those factories, so each lookup reaches the parent at call time and nothing is cached here.
 * inject(ChimeApplication) instead runs a members injector assembled from the LogSettings and
 * Logger2 factories.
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
 * Holds one Provider per accessor plus one members injector. The fields are assigned only in
 * initialize and never again, so an instance's wiring is fixed once build() returns.
 */
public final class ChimeComponent implements ChimeActivityWithConnection.ActivityComponent {
    /**
     * Backs getActivity2(). Like every field below, it stays null until initialize runs inside the
     * constructor.
     */
    private Provider<Activity> activityProvider;

    private Provider<Context> contextProvider;

    /**
     * Supplies the Logger2 that the parent returns from getAccountStore. It is also passed to the
     * ChimeApplication members injector, so it must be assigned in initialize before that injector
     * is created.
     */
    private Provider<Logger2> commonConfigProvider;

    /**
     * Supplies the LogSettings from the parent's getSettingsStore. It is the other provider handed
     * to the members injector, with the same ordering requirement as the Logger2 provider above.
     */
    private Provider<LogSettings> commonSettingsProvider;

    private Provider<DownloadCleaner> commonNetworkProvider;

    private Provider<MixpanelTracker> commonTaskProvider;

    /**
     * Backs getSharedPreferences2(). The parent decides which preferences file is returned; this
     * class only forwards the call.
     */
    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<LocalBroadcastManager> localBroadcastManagerProvider;

    private Provider<ConnectivityManager> connectivityManagerProvider;

    private Provider<AudioManager> audioManagerProvider;

    private Provider<DownloadManager> downloadManagerProvider;

    private Provider<SensorManager> sensorManagerProvider;

    private Provider<ChimeService> sdkConfigProvider;

    private Provider<RoomsApi> sdkAudioProvider;

    private Provider<ChatApi> sdkVideoProvider;

    private Provider<FileService> sdkMediaProvider;

    private Provider<VidyoApi> sdkEventProvider;

    /**
     * This and the next two fields share the type Provider<Retrofit> and differ only in which
     * parent method they call: chatRetrofit, fileServiceRetrofit or serviceRetrofit. The compiler
     * cannot catch swapped assignments, so they would silently return the wrong instance.
     */
    private Provider<Retrofit> retrofitProvider;

    private Provider<Retrofit> retrofitAuthProvider;

    private Provider<Retrofit> retrofitApiProvider;

    private Provider<FileAttachmentConfigUpdater> authUtilsProvider;

    private Provider<AccountManager> accountManagerProvider;

    private Provider<ContentResolver> contentResolverProvider;

    /**
     * Used only by inject(ChimeApplication). It holds providers rather than values, so the parent
     * is consulted when injection runs, not when this component is built.
     */
    private MembersInjector<ChimeApplication> chimeApplicationMembersInjector;

    /**
     * Kept separate from chimeApplicationProvider below because the two call different parent
     * methods, getApplication2 and getChimeApplication. The two results need not be the same
     * object.
     */
    private Provider<Application> applicationProvider;

    private Provider<ChimeApplication> chimeApplicationProvider;

    private Provider<MimeTypeMap> mimeTypeMapProvider;

    private Provider<UploadHelper> sdkHttpProvider;

    private Provider<OrientationDetector> utilsProvider;

    private Provider<AppPreferences> utilsFileProvider;

    private Provider<PresenceCache> presenceCacheProvider;

    private Provider<Handler> handlerProvider;

    private Provider<ShakeDetector> squareupBusProvider;

    /**
     * Private, so instances come only from Builder.build(). The Builder must already hold a
     * non-null parent component, which build() checks before calling here.
     */
    private ChimeComponent(Builder builder) {
        // Checked only when the JVM runs with assertions enabled. The one call site passes the
        // Builder itself, so this cannot be null there.
        assert builder != null;
        initialize(builder);
    }

    /**
     * Each call returns a new, empty Builder. setComponent must be called on it before build(), or
     * build() throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    // Every provider delegates to the parent activity component and rejects null results.
    private void initialize(final Builder builder) {

        // The parent is read from the builder once, when this factory object is created during
        // initialize. A later setComponent call on the same builder therefore does not redirect an
        // existing component.
        this.activityProvider = new Factory<Activity>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public Activity get() {
                // Nothing is cached. Each get() asks the parent again, so whether callers share
                // one Activity depends entirely on the parent's own scoping.
                Activity activity = component.getActivity2();
                // A null from the parent is detected only here, at lookup time, and not in
                // build(). The resulting NullPointerException reaches whoever called
                // getActivity2().
                if (activity == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return activity;
            }
        };

        this.contextProvider = new Factory<Context>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public Context get() {
                // Forwarded to the parent's getContext each time. The value may or may not be the
                // Activity returned by the factory above; that depends on the parent.
                Context context = component.getContext();
                if (context == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return context;
            }
        };

        this.commonConfigProvider = new Factory<Logger2>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public Logger2 get() {
                // The parent's getAccountStore result is typed Logger2 here, and the accessor of
                // the same name returns it unchanged.
                Logger2 logger = component.getAccountStore();
                if (logger == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return logger;
            }
        };

        this.commonSettingsProvider = new Factory<LogSettings>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public LogSettings get() {
                // Besides backing getSettingsStore(), this lookup runs whenever the members
                // injector resolves its LogSettings provider during inject.
                LogSettings settings = component.getSettingsStore();
                if (settings == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return settings;
            }
        };

        this.commonNetworkProvider = new Factory<DownloadCleaner>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public DownloadCleaner get() {
                DownloadCleaner cleaner = component.getNetworkClient();
                if (cleaner == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return cleaner;
            }
        };

        this.commonTaskProvider = new Factory<MixpanelTracker>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public MixpanelTracker get() {
                // getImageLoader on the parent yields a MixpanelTracker. The accessor below keeps
                // that exact name and type pairing, so both sides of the interface must change
                // together.
                MixpanelTracker tracker = component.getImageLoader();
                if (tracker == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return tracker;
            }
        };

        this.sharedPreferencesProvider = new Factory<SharedPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public SharedPreferences get() {
                SharedPreferences preferences = component.getSharedPreferences2();
                if (preferences == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return preferences;
            }
        };

        this.localBroadcastManagerProvider = new Factory<LocalBroadcastManager>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public LocalBroadcastManager get() {
                // The null check covers the parent's result only; it says nothing about whether
                // broadcasts registered through this manager are later unregistered.
                LocalBroadcastManager manager = component.getLocalBroadcastManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };

        this.connectivityManagerProvider = new Factory<ConnectivityManager>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public ConnectivityManager get() {
                ConnectivityManager manager = component.getConnectivityManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };

        this.audioManagerProvider = new Factory<AudioManager>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public AudioManager get() {
                AudioManager manager = component.getAudioManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };

        this.downloadManagerProvider = new Factory<DownloadManager>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public DownloadManager get() {
                DownloadManager manager = component.getDownloadManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };

        this.sensorManagerProvider = new Factory<SensorManager>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public SensorManager get() {
                SensorManager manager = component.getSensorManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };

        this.sdkConfigProvider = new Factory<ChimeService>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public ChimeService get() {
                // Resolved on every chimeService() call. If the parent builds a new ChimeService
                // per call, each caller gets its own instance.
                ChimeService service = component.chimeService();
                if (service == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return service;
            }
        };

        this.sdkAudioProvider = new Factory<RoomsApi>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public RoomsApi get() {
                RoomsApi api = component.roomsApi();
                if (api == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return api;
            }
        };

        this.sdkVideoProvider = new Factory<ChatApi>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public ChatApi get() {
                ChatApi api = component.chatApi();
                if (api == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return api;
            }
        };

        this.sdkMediaProvider = new Factory<FileService>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public FileService get() {
                FileService service = component.fileService();
                if (service == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return service;
            }
        };

        this.sdkEventProvider = new Factory<VidyoApi>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public VidyoApi get() {
                VidyoApi api = component.vidyoApi();
                if (api == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return api;
            }
        };

        this.retrofitProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public Retrofit get() {
                // Backs chatRetrofit(). Of the three Retrofit factories, this one alone calls the
                // parent's chatRetrofit.
                Retrofit retrofit = component.chatRetrofit();
                if (retrofit == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return retrofit;
            }
        };

        this.retrofitAuthProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public Retrofit get() {
                // Backs fileServiceRetrofit(). It must keep calling the parent's
                // fileServiceRetrofit, because the field name does not match the method it serves.
                Retrofit retrofit = component.fileServiceRetrofit();
                if (retrofit == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return retrofit;
            }
        };

        this.retrofitApiProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public Retrofit get() {
                // Backs serviceRetrofit() through the parent's serviceRetrofit, the third Retrofit
                // lookup.
                Retrofit retrofit = component.serviceRetrofit();
                if (retrofit == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return retrofit;
            }
        };

        this.authUtilsProvider = new Factory<FileAttachmentConfigUpdater>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public FileAttachmentConfigUpdater get() {
                // The parent's getLoadingNotifier returns a FileAttachmentConfigUpdater, which is
                // passed through unchanged.
                FileAttachmentConfigUpdater updater = component.getLoadingNotifier();
                if (updater == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return updater;
            }
        };

        this.accountManagerProvider = new Factory<AccountManager>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public AccountManager get() {
                AccountManager manager = component.getAccountManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };

        this.contentResolverProvider = new Factory<ContentResolver>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public ContentResolver get() {
                ContentResolver resolver = component.contentResolver();
                if (resolver == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return resolver;
            }
        };

        // Must come after commonSettingsProvider and commonConfigProvider are assigned; moved
        // above them, create would receive null providers. A no-op injector is passed as the first
        // argument, followed by the LogSettings and Logger2 providers in that order.
        this.chimeApplicationMembersInjector =
                ChimeApplicationMembersInjector.create(
                        MembersInjectors.noOp(), this.commonSettingsProvider, this.commonConfigProvider);

        this.applicationProvider = new Factory<Application>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public Application get() {
                // Unlike the factories above, this one appears after the injector is built. Its
                // position does not matter, because nothing created earlier refers to it.
                Application application = component.getApplication2();
                if (application == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return application;
            }
        };

        this.chimeApplicationProvider = new Factory<ChimeApplication>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public ChimeApplication get() {
                // A second application lookup, typed ChimeApplication. It uses the parent's
                // getChimeApplication rather than casting the Application from the factory above.
                ChimeApplication application = component.getChimeApplication();
                if (application == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return application;
            }
        };

        this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public MimeTypeMap get() {
                MimeTypeMap map = component.getMimeTypeMap();
                if (map == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return map;
            }
        };

        this.sdkHttpProvider = new Factory<UploadHelper>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public UploadHelper get() {
                UploadHelper helper = component.getRequestHelper();
                if (helper == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return helper;
            }
        };

        this.utilsProvider = new Factory<OrientationDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public OrientationDetector get() {
                // The parent's getPreferences returns an OrientationDetector, and the accessor of
                // the same name below keeps that pairing.
                OrientationDetector detector = component.getPreferences();
                if (detector == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return detector;
            }
        };

        this.utilsFileProvider = new Factory<AppPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public AppPreferences get() {
                // The parent's getTokenStore supplies an AppPreferences, which is forwarded as is.
                AppPreferences preferences = component.getTokenStore();
                if (preferences == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return preferences;
            }
        };

        this.presenceCacheProvider = new Factory<PresenceCache>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public PresenceCache get() {
                // getServiceHelper on the parent yields the PresenceCache, and the matching
                // accessor keeps the name and type together.
                PresenceCache cache = component.getServiceHelper();
                if (cache == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return cache;
            }
        };

        this.handlerProvider = new Factory<Handler>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public Handler get() {
                // Whatever Handler the parent returns is handed back unchanged, with the same
                // Looper it was created with. This class adds no thread handling of its own.
                Handler handler = component.getMainHandler();
                if (handler == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return handler;
            }
        };

        this.squareupBusProvider = new Factory<ShakeDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.componentField;

            @Override
            public ShakeDetector get() {
                // Resolved through the parent's getShakeDetector on each call. Registering
                // listeners or sensors on the detector is left to the caller.
                ShakeDetector bus = component.getShakeDetector();
                if (bus == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return bus;
            }
        };
    }

    @Override
    public Activity getActivity2() {
        // Each accessor below has the same shape: one get() on the matching factory, which goes to
        // the parent and throws NullPointerException if the parent returns null.
        return this.activityProvider.get();
    }

    @Override
    public Context getContext() {
        return this.contextProvider.get();
    }

    @Override
    public Logger2 getAccountStore() {
        return this.commonConfigProvider.get();
    }

    @Override
    public LogSettings getSettingsStore() {
        return this.commonSettingsProvider.get();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return this.commonNetworkProvider.get();
    }

    @Override
    public MixpanelTracker getImageLoader() {
        return this.commonTaskProvider.get();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return this.sharedPreferencesProvider.get();
    }

    @Override
    public LocalBroadcastManager getLocalBroadcastManager() {
        return this.localBroadcastManagerProvider.get();
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return this.connectivityManagerProvider.get();
    }

    @Override
    public AudioManager getAudioManager() {
        return this.audioManagerProvider.get();
    }

    @Override
    public DownloadManager getDownloadManager() {
        return this.downloadManagerProvider.get();
    }

    @Override
    public SensorManager getSensorManager() {
        return this.sensorManagerProvider.get();
    }

    @Override
    public ChimeService chimeService() {
        // Goes through sdkConfigProvider, whose factory calls the parent's chimeService.
        return this.sdkConfigProvider.get();
    }

    @Override
    public RoomsApi roomsApi() {
        return this.sdkAudioProvider.get();
    }

    @Override
    public ChatApi chatApi() {
        return this.sdkVideoProvider.get();
    }

    @Override
    public FileService fileService() {
        return this.sdkMediaProvider.get();
    }

    @Override
    public VidyoApi vidyoApi() {
        return this.sdkEventProvider.get();
    }

    @Override
    public Retrofit chatRetrofit() {
        // Goes through retrofitProvider, the chatRetrofit lookup. The other two Retrofit accessors
        // below use their own providers.
        return this.retrofitProvider.get();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        return this.retrofitAuthProvider.get();
    }

    @Override
    public Retrofit serviceRetrofit() {
        return this.retrofitApiProvider.get();
    }

    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return this.authUtilsProvider.get();
    }

    @Override
    public AccountManager getAccountManager() {
        return this.accountManagerProvider.get();
    }

    @Override
    public ContentResolver contentResolver() {
        return this.contentResolverProvider.get();
    }

    @Override
    public void inject(ChimeApplication chimeApplication) {
        // Runs the injector assembled in initialize. Its LogSettings and Logger2 providers resolve
        // through the parent when the injector asks for them, so a null from the parent ends in
        // NullPointerException here.
        this.chimeApplicationMembersInjector.injectMembers(chimeApplication);
    }

    @Override
    public Application getApplication2() {
        return this.applicationProvider.get();
    }

    @Override
    public ChimeApplication getChimeApplication() {
        return this.chimeApplicationProvider.get();
    }

    @Override
    public MimeTypeMap getMimeTypeMap() {
        return this.mimeTypeMapProvider.get();
    }

    @Override
    public UploadHelper getRequestHelper() {
        return this.sdkHttpProvider.get();
    }

    @Override
    public OrientationDetector getPreferences() {
        return this.utilsProvider.get();
    }

    @Override
    public AppPreferences getTokenStore() {
        return this.utilsFileProvider.get();
    }

    @Override
    public PresenceCache getServiceHelper() {
        return this.presenceCacheProvider.get();
    }

    @Override
    public Handler getMainHandler() {
        return this.handlerProvider.get();
    }

    @Override
    public ShakeDetector getShakeDetector() {
        // Goes through squareupBusProvider, whose factory calls the parent's getShakeDetector.
        return this.squareupBusProvider.get();
    }

    /**
     * Collects the parent component and an optional module. Only build() turns them into a
     * ChimeComponent, and the parent must be set first.
     */
    public static final class Builder {
        /**
         * Filled with a new ActivityModule by build() when no module has been supplied.
         */
        private ChimeActivityWithConnection.ActivityModule moduleField;

        /**
         * Set only through setComponent, which refuses null. It stays null on a fresh Builder
         * until that call.
         */
        private ChimeActivity.ActivityComponent componentField;

        private Builder() {
        }

        /**
         * Throws IllegalStateException if setComponent was never called, because the parent
         * component has no default. A missing module, by contrast, is filled in with a new
         * ActivityModule. Returns the interface type, so callers cannot reach the concrete
         * accessors' providers.
         */
        public ChimeActivityWithConnection.ActivityComponent build() {
            // This runs before the component check, so even a build() that throws leaves the
            // builder holding a default module.
            if (moduleField == null) {
                this.moduleField = new ChimeActivityWithConnection.ActivityModule();
            }
            if (componentField == null) {
                throw new IllegalStateException("component must be set");
            }
            // The constructor copies componentField into each factory as it is created. Calling
            // setComponent and build() again on this builder therefore yields a second component
            // without changing the first.
            return new ChimeComponent(this);
        }

        /**
         * Rejects null at once, so the error points at the caller rather than appearing later in
         * build(). A second call replaces the first value, and returning this lets the call be
         * chained straight into build().
         */
        public Builder setComponent(ChimeActivity.ActivityComponent component) {
            if (component == null) {
                throw new NullPointerException("component");
            }
            this.componentField = component;
            return this;
        }
    }
}
