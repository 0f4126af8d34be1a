/*
 * Builds the object graph for the photo preview screen on top of a parent
 * ChimeActivity.ActivityComponent. It re-exposes that parent's bindings and injects members into
 * ChimeApplication and PhotoPreviewActivity. A caller gets a Builder, must pass the parent
 * component, and calls build(), which runs initialize once to wire one provider per binding. Each
 * provider forwards get() to the matching parent method on every call and rejects a null result,
 * so nothing is cached here and every lifetime is whatever the parent gives. The three injectors
 * are assembled from those same providers, so they are created only after the providers they read.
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
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.OrientationDetector;
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Implements the photo preview component interface only by delegation: it holds no values of its
 * own, just providers and injectors that lead back into the parent component.
 */
public final class PhotoPreviewComponent implements PhotoPreviewActivity.PhotoPreviewComponent {

    /**
     * The only way to construct this class, since the constructors of both this class and Builder
     * are private.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the parent component before build(). One Builder can build more than once, and each
     * build yields a separate component that shares the same parent.
     */
    public static final class Builder {
        /**
         * This Builder offers no setter for this field, so it is null until build() assigns a
         * default instance.
         */
        private PhotoPreviewActivity.PhotoPreviewActivityModule photoPreviewModule;
        /**
         * Required. build() throws IllegalStateException while this is still null.
         */
        private ChimeActivity.ActivityComponent activityComponent;

        private Builder() {
        }

        public Builder activityComponent(ChimeActivity.ActivityComponent activityComponent) {
            // Rejecting null here fails at the call site instead of later in build(). Calling this
            // again replaces the earlier value, so the last parent passed wins.
            if (activityComponent == null) {
                throw new NullPointerException("component");
            }
            this.activityComponent = activityComponent;
            // Returning this lets the calls be chained, as in
            // builder().activityComponent(parent).build().
            return this;
        }

        /**
         * The module default is filled first and the parent is checked second. Example:
         * builder().build() with no parent first sets the module and then throws
         * IllegalStateException, so no component is returned.
         */
        public PhotoPreviewActivity.PhotoPreviewComponent build() {
            if (photoPreviewModule == null) {
                photoPreviewModule = new PhotoPreviewActivity.PhotoPreviewActivityModule();
            }

            if (activityComponent == null) {
                throw new IllegalStateException("component must be set");
            }
            // Passes the Builder itself. initialize copies the parent reference into every
            // provider at this point, so changing the Builder afterwards does not affect the built
            // component.
            return new PhotoPreviewComponent(this);
        }
    }

    /**
     * Each Provider field is assigned once in initialize and never reassigned. None holds an
     * instance, only a route to one parent method.
     */
    private Provider<Activity> activityProvider;
    private Provider<Context> contextProvider;
    /**
     * This field holds the Logger2 from the parent's getAccountStore(), and getAccountStore() below serves it.
     * commonStoreProvider holds LogSettings from getSettingsStore(). Both are shared with the injectors
     * created later in initialize.
     */
    private Provider<Logger2> commonConfigProvider;
    private Provider<LogSettings> commonStoreProvider;
    /**
     * downloadCleanerProvider reads the parent's getNetworkClient() and trackerProvider reads
     * getImageLoader(). As with the pairs noted below, the accessor names, not the field names,
     * match the parent methods.
     */
    private Provider<DownloadCleaner> downloadCleanerProvider;
    private Provider<MixpanelTracker> trackerProvider;
    private Provider<SharedPreferences> preferencesProvider;
    private Provider<LocalBroadcastManager> localBroadcastManagerProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<AudioManager> audioManagerProvider;
    private Provider<DownloadManager> downloadManagerProvider;
    private Provider<SensorManager> sensorManagerProvider;
    /**
     * These five fields each read the parent method whose name matches the service type, for
     * example chatApiProvider from chatApi(), and each is served back under that same name.
     */
    private Provider<ChimeService> chimeServiceProvider;
    private Provider<RoomsApi> roomsApiProvider;
    private Provider<ChatApi> chatApiProvider;
    private Provider<FileService> fileServiceProvider;
    private Provider<VidyoApi> vidyoApiProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<Retrofit> retrofitSecondProvider;
    private Provider<Retrofit> retrofitThirdProvider;
    /**
     * Holds the FileAttachmentConfigUpdater from the parent's getLoadingNotifier(), served back by
     * getLoadingNotifier().
     */
    private Provider<FileAttachmentConfigUpdater> authUtilsProvider;
    private Provider<AccountManager> accountManagerProvider;
    private Provider<ContentResolver> contentResolverProvider;
    private Provider<Application> applicationProvider;
    /**
     * Filled from getChimeApplication(), separately from applicationProvider, which reads
     * getApplication2(). Nothing here ties the two to the same object.
     */
    private Provider<ChimeApplication> chimeApplicationProvider;
    private Provider<MimeTypeMap> mimeTypeMapProvider;
    /**
     * These two fields are filled from the parent's getRequestHelper() and getPreferences() respectively, and are
     * served back under those same method names.
     */
    private Provider<UploadHelper> uploadHelperProvider;
    private Provider<OrientationDetector> orientationDetectorProvider;
    /**
     * This field holds AppPreferences from the parent's getTokenStore(). settingsProvider holds
     * PresenceCache from getServiceHelper(). The accessors at the bottom use this same pairing,
     * not the field names, to decide what they return.
     */
    private Provider<AppPreferences> utilsProvider;
    private Provider<PresenceCache> settingsProvider;
    /**
     * Filled from the parent's getMainHandler(). No injector in this component takes it; only the
     * getMainHandler() accessor reads it.
     */
    private Provider<Handler> handlerProvider;
    /**
     * Holds the ShakeDetector from getShakeDetector(). It is also one of the four providers handed
     * to activityInjector.
     */
    private Provider<ShakeDetector> busProvider;
    /**
     * The three injectors are built last in initialize. photoPreviewInjector wraps
     * activityInjector, while chimeApplicationInjector stands apart from both.
     */
    private MembersInjector<ChimeActivity> activityInjector;
    private MembersInjector<ChimeApplication> chimeApplicationInjector;
    private MembersInjector<PhotoPreviewActivity> photoPreviewInjector;

    /**
     * Private, so the only caller is Builder.build(), which passes itself after checking that the
     * parent is set.
     */
    private PhotoPreviewComponent(final Builder builder) {
        // Java assertions are off unless enabled, so this line normally has no effect. A null
        // builder would instead fail with NullPointerException when the first provider reads
        // builder.activityComponent.
        assert builder != null;
        // Every field is null until this call returns. Any accessor or inject call before then
        // would throw NullPointerException.
        initialize(builder);
    }

    /**
     * Order matters only for the injectors: each is created with the current values of its
     * provider fields, so those fields must already be assigned. The providers themselves can be
     * created in any order.
     */
    private void initialize(final Builder builder) {

        // A Dagger Factory is an unscoped Provider, so each get() asks the parent again rather
        // than reusing an earlier result.
        this.activityProvider = new Factory<Activity>() {
            // Copied into a final field when the Factory is created, so the provider keeps the
            // parent without touching the Builder again.
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public Activity get() {
                // Example: getActivity2() on this component calls activityProvider.get(), which
                // calls the parent's getActivity2(). A non-null Activity is returned unchanged.
                final Activity p = component.getActivity2();
                // A null from the parent becomes a NullPointerException at lookup time, so callers
                // of this component never receive null. The same guard repeats in every provider
                // below.
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.contextProvider = new Factory<Context>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public Context get() {
                final Context p = component.getContext();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        // Must be assigned before chimeApplicationInjector and activityInjector are created,
        // because both take this field's value at creation. If it were assigned later, they would
        // hold null and fail on injection.
        this.commonConfigProvider = new Factory<Logger2>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public Logger2 get() {
                final Logger2 p = component.getAccountStore();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        // Likewise needed before chimeApplicationInjector, which receives this provider first and
        // commonConfigProvider second.
        this.commonStoreProvider = new Factory<LogSettings>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public LogSettings get() {
                final LogSettings p = component.getSettingsStore();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.downloadCleanerProvider = new Factory<DownloadCleaner>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public DownloadCleaner get() {
                // Example of the name mismatch: getNetworkClient() on this component yields a
                // DownloadCleaner, because it forwards to the parent method of that name.
                final DownloadCleaner p = component.getNetworkClient();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.trackerProvider = new Factory<MixpanelTracker>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public MixpanelTracker get() {
                // getImageLoader() here returns a MixpanelTracker, taken unchanged from the
                // parent's getImageLoader().
                final MixpanelTracker p = component.getImageLoader();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.preferencesProvider = new Factory<SharedPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public SharedPreferences get() {
                final SharedPreferences p = component.getSharedPreferences2();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.localBroadcastManagerProvider = new Factory<LocalBroadcastManager>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public LocalBroadcastManager get() {
                final LocalBroadcastManager p = component.getLocalBroadcastManager();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.connectivityManagerProvider = new Factory<ConnectivityManager>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public ConnectivityManager get() {
                final ConnectivityManager p = component.getConnectivityManager();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.audioManagerProvider = new Factory<AudioManager>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public AudioManager get() {
                final AudioManager p = component.getAudioManager();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.downloadManagerProvider = new Factory<DownloadManager>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public DownloadManager get() {
                final DownloadManager p = component.getDownloadManager();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.sensorManagerProvider = new Factory<SensorManager>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public SensorManager get() {
                // Must be assigned before activityInjector, which takes this SensorManager
                // provider as its last argument.
                final SensorManager p = component.getSensorManager();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.chimeServiceProvider = new Factory<ChimeService>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public ChimeService get() {
                final ChimeService p = component.chimeService();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.roomsApiProvider = new Factory<RoomsApi>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public RoomsApi get() {
                final RoomsApi p = component.roomsApi();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.chatApiProvider = new Factory<ChatApi>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public ChatApi get() {
                final ChatApi p = component.chatApi();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.fileServiceProvider = new Factory<FileService>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public FileService get() {
                final FileService p = component.fileService();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.vidyoApiProvider = new Factory<VidyoApi>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public VidyoApi get() {
                final VidyoApi p = component.vidyoApi();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        // serviceRetrofit(), chatRetrofit() and fileServiceRetrofit() all have the type Retrofit, so the
        // compiler cannot catch a provider wired to the wrong parent method. Each field, its
        // accessor and its parent method must stay paired by name.
        this.retrofitProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public Retrofit get() {
                // Example: serviceRetrofit() here calls retrofitProvider.get(), which calls the
                // parent's serviceRetrofit(). Pointing this at chatRetrofit() would still compile
                // and would silently serve the wrong client.
                final Retrofit p = component.serviceRetrofit();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.retrofitSecondProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public Retrofit get() {
                // Paired with chatRetrofit(): the accessor of that name returns
                // retrofitSecondProvider, which reads the parent's chatRetrofit().
                final Retrofit p = component.chatRetrofit();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.retrofitThirdProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public Retrofit get() {
                // Paired with fileServiceRetrofit(): the accessor of that name returns
                // retrofitThirdProvider, which reads the parent's method of the same name.
                final Retrofit p = component.fileServiceRetrofit();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.authUtilsProvider = new Factory<FileAttachmentConfigUpdater>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public FileAttachmentConfigUpdater get() {
                final FileAttachmentConfigUpdater p = component.getLoadingNotifier();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.accountManagerProvider = new Factory<AccountManager>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public AccountManager get() {
                final AccountManager p = component.getAccountManager();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.contentResolverProvider = new Factory<ContentResolver>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public ContentResolver get() {
                final ContentResolver p = component.contentResolver();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        // Created after commonStoreProvider and commonConfigProvider are set. The providers go in
        // as LogSettings first and Logger2 second; the two are different types, so the order is
        // not interchangeable.
        this.chimeApplicationInjector =
                ChimeApplicationMembersInjector.create(MembersInjectors.noOp(), commonStoreProvider, commonConfigProvider);

        this.applicationProvider = new Factory<Application>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public Application get() {
                final Application p = component.getApplication2();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.chimeApplicationProvider = new Factory<ChimeApplication>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public ChimeApplication get() {
                // Called on every get(), so the ChimeApplication returned is whatever the parent
                // returns at that moment.
                final ChimeApplication p = component.getChimeApplication();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public MimeTypeMap get() {
                final MimeTypeMap p = component.getMimeTypeMap();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.uploadHelperProvider = new Factory<UploadHelper>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public UploadHelper get() {
                final UploadHelper p = component.getRequestHelper();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.orientationDetectorProvider = new Factory<OrientationDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public OrientationDetector get() {
                // Example: getPreferences() on this component returns an OrientationDetector, not
                // a preferences object, because it forwards to the parent's getPreferences().
                final OrientationDetector p = component.getPreferences();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        // Must be assigned before activityInjector, which takes this AppPreferences provider as
        // its first argument.
        this.utilsProvider = new Factory<AppPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public AppPreferences get() {
                final AppPreferences p = component.getTokenStore();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.settingsProvider = new Factory<PresenceCache>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public PresenceCache get() {
                // getServiceHelper() on this component therefore returns a PresenceCache. The name
                // pairing follows the parent method, not the field name.
                final PresenceCache p = component.getServiceHelper();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        this.handlerProvider = new Factory<Handler>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public Handler get() {
                final Handler p = component.getMainHandler();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        // Must be assigned before activityInjector, which takes this provider third, after the
        // AppPreferences and Logger2 providers.
        this.busProvider = new Factory<ShakeDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.activityComponent;

            @Override
            public ShakeDetector get() {
                final ShakeDetector p = component.getShakeDetector();
                if (p == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return p;
            }
        };

        // Created only after all four providers it takes are set: AppPreferences, Logger2,
        // ShakeDetector and SensorManager, in that order. Moving this line above any of those
        // assignments would pass null providers.
        this.activityInjector =
                BaseActivityMembersInjector.create(MembersInjectors.noOp(), utilsProvider, commonConfigProvider, busProvider, sensorManagerProvider);

        // PhotoPreviewActivity adds no injected members of its own, so injection is delegated to ChimeActivity's injector
        this.photoPreviewInjector =
                MembersInjectors.delegatingTo(activityInjector);
    }

    /**
     * Each accessor below forwards to its provider's get(). Each call therefore reaches the parent
     * again and throws NullPointerException if the parent returns null.
     */
    @Override
    public Activity getActivity2() {
        return activityProvider.get();
    }

    @Override
    public Context getContext() {
        return contextProvider.get();
    }

    /**
     * The Logger2 returned here comes from the same provider that both injectors use, so a caller
     * and an injected member see whatever the parent's getAccountStore() returns at that moment.
     */
    @Override
    public Logger2 getAccountStore() {
        return commonConfigProvider.get();
    }

    /**
     * Backed by the same LogSettings provider that chimeApplicationInjector receives.
     */
    @Override
    public LogSettings getSettingsStore() {
        return commonStoreProvider.get();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return downloadCleanerProvider.get();
    }

    /**
     * Returns a MixpanelTracker despite the name, straight from the parent's getImageLoader().
     */
    @Override
    public MixpanelTracker getImageLoader() {
        return trackerProvider.get();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return preferencesProvider.get();
    }

    @Override
    public LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManagerProvider.get();
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return connectivityManagerProvider.get();
    }

    @Override
    public AudioManager getAudioManager() {
        return audioManagerProvider.get();
    }

    @Override
    public DownloadManager getDownloadManager() {
        return downloadManagerProvider.get();
    }

    @Override
    public SensorManager getSensorManager() {
        return sensorManagerProvider.get();
    }

    @Override
    public ChimeService chimeService() {
        return chimeServiceProvider.get();
    }

    @Override
    public RoomsApi roomsApi() {
        return roomsApiProvider.get();
    }

    @Override
    public ChatApi chatApi() {
        return chatApiProvider.get();
    }

    @Override
    public FileService fileService() {
        return fileServiceProvider.get();
    }

    @Override
    public VidyoApi vidyoApi() {
        return vidyoApiProvider.get();
    }

    /**
     * Each of the three Retrofit accessors must return its own provider. Swapping the bodies would
     * still compile, since all three share one type.
     */
    @Override
    public Retrofit serviceRetrofit() {
        return retrofitProvider.get();
    }

    @Override
    public Retrofit chatRetrofit() {
        return retrofitSecondProvider.get();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        return retrofitThirdProvider.get();
    }

    /**
     * Returns the FileAttachmentConfigUpdater held by authUtilsProvider.
     */
    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return authUtilsProvider.get();
    }

    @Override
    public AccountManager getAccountManager() {
        return accountManagerProvider.get();
    }

    @Override
    public ContentResolver contentResolver() {
        return contentResolverProvider.get();
    }

    /**
     * The parameter is the instance to fill; chimeApplicationProvider is not consulted. The
     * injector was given the LogSettings and Logger2 providers, so each value is fetched from the
     * parent at the moment of injection.
     */
    @Override
    public void inject(ChimeApplication getChimeApplication) {
        chimeApplicationInjector.injectMembers(getChimeApplication);
    }

    @Override
    public Application getApplication2() {
        return applicationProvider.get();
    }

    @Override
    public ChimeApplication getChimeApplication() {
        // Each call asks the parent again, so two calls need not return the same object unless the
        // parent does.
        return chimeApplicationProvider.get();
    }

    @Override
    public MimeTypeMap getMimeTypeMap() {
        return mimeTypeMapProvider.get();
    }

    @Override
    public UploadHelper getRequestHelper() {
        return uploadHelperProvider.get();
    }

    /**
     * Returns an OrientationDetector, matching the parent's getPreferences() rather than the
     * return type the name suggests.
     */
    @Override
    public OrientationDetector getPreferences() {
        return orientationDetectorProvider.get();
    }

    /**
     * Served by utilsProvider, the same AppPreferences provider that activityInjector uses.
     */
    @Override
    public AppPreferences getTokenStore() {
        return utilsProvider.get();
    }

    @Override
    public PresenceCache getServiceHelper() {
        // Returns the PresenceCache from settingsProvider, paired with the parent's
        // getServiceHelper().
        return settingsProvider.get();
    }

    @Override
    public Handler getMainHandler() {
        return handlerProvider.get();
    }

    /**
     * Returns the ShakeDetector from busProvider, which also feeds activityInjector.
     */
    @Override
    public ShakeDetector getShakeDetector() {
        return busProvider.get();
    }

    /**
     * The activity receives whatever activityInjector sets from the AppPreferences, Logger2,
     * ShakeDetector and SensorManager providers. Each is fetched from the parent at injection
     * time, so a null from the parent surfaces here as a NullPointerException.
     */
    @Override
    public void inject(PhotoPreviewActivity photoPreviewActivity) {
        photoPreviewInjector.injectMembers(photoPreviewActivity);
    }
}
