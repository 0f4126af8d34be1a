/*
 * Builds a Dagger component for ShareTargetActivity that owns no objects of its own. Each binding
 * is a Factory that forwards to the getter of the same name on a parent
 * ChimeActivity.ActivityComponent, turns a null result into a NullPointerException, and is
 * re-exposed through an interface getter of that name. Construction goes builder(), then
 * component(parent), then build(), which runs initialize once to wire every provider. initialize
 * also assembles two members injectors from those providers: one fills a ChimeApplication with the
 * LogSettings and Logger2 bindings, and the other fills ShareTargetActivity through its
 * ChimeActivity supertype. No provider here caches, so each get() asks the parent again.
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
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.client.ChimeService;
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
 * Component that re-exposes the bindings of the parent activity component
 * and injects {@link ShareTargetActivity}.
 */
public final class ShareTargetComponent implements ShareTargetActivity.ShareTargetComponent {
    /**
     * Holds the result of the parent's getChimeApplication(). It is separate from
     * applicationProvider, which reads getApplication2() and is typed as the platform Application.
     */
    private Provider<ChimeApplication> chimeApplicationProvider;

    private Provider<MimeTypeMap> mimeTypeMapProvider;

    private Provider<UploadHelper> uploadHelperProvider;

    private Provider<OrientationDetector> orientationDetectorProvider;

    private Provider<AppPreferences> appPreferencesProvider;

    private Provider<PresenceCache> presenceCacheProvider;

    private Provider<Handler> handlerProvider;

    /**
     * Supplies the ShakeDetector from the parent's getShakeDetector(). It is one of the four
     * providers handed to the share target injector, so it is read both by getShakeDetector() and
     * during inject(ShareTargetActivity).
     */
    private Provider<ShakeDetector> eventBusProvider;

    /**
     * Typed for ChimeActivity, not ShareTargetActivity. shareTargetInjector wraps it, so the
     * activity is filled through its ChimeActivity supertype, and any member declared only on the
     * subclass is not touched by it.
     */
    private MembersInjector<ChimeActivity> shareTargetInjectorFactory;

    /**
     * The injector that inject(ShareTargetActivity) uses. It is assigned last in initialize
     * because it wraps shareTargetInjectorFactory, which must already exist when delegatingTo is
     * called.
     */
    private MembersInjector<ShareTargetActivity> shareTargetInjector;

    private Provider<Activity> activityProvider;

    private Provider<Context> contextProvider;

    private Provider<Logger2> commonHelperProvider;

    private Provider<LogSettings> logSettingsProvider;

    private Provider<DownloadCleaner> downloadCleanerProvider;

    private Provider<MixpanelTracker> mixpanelTrackerProvider;

    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<LocalBroadcastManager> localBroadcastManagerProvider;

    private Provider<ConnectivityManager> connectivityManagerProvider;

    private Provider<AudioManager> audioManagerProvider;

    private Provider<DownloadManager> downloadManagerProvider;

    private Provider<SensorManager> sensorManagerProvider;

    private Provider<ChimeService> chimeServiceProvider;

    private Provider<RoomsApi> roomsApiProvider;

    private Provider<ChatApi> chatApiProvider;

    private Provider<FileService> fileServiceProvider;

    private Provider<VidyoApi> vidyoApiProvider;

    private Provider<Retrofit> retrofitProvider;

    private Provider<Retrofit> retrofitSecondaryProvider;

    private Provider<Retrofit> retrofitTertiaryProvider;

    private Provider<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;

    private Provider<AccountManager> accountManagerProvider;

    private Provider<ContentResolver> contentResolverProvider;

    /**
     * Built from logSettingsProvider and commonHelperProvider, and read only by
     * inject(ChimeApplication).
     */
    private MembersInjector<ChimeApplication> chimeApplicationInjector;

    /**
     * Reads getApplication2() and yields the platform Application type, whereas
     * chimeApplicationProvider yields the concrete ChimeApplication.
     */
    private Provider<Application> applicationProvider;

    /**
     * Private, so the only way in is Builder.build(), which has already checked that a parent
     * component is set. The assert runs only when assertions are enabled; otherwise a null builder
     * fails inside initialize at the first builder.component read.
     */
    private ShareTargetComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    /**
     * Returns a fresh Builder on each call. The builder must receive component(...) before
     * build(), or build() throws IllegalStateException.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Wires every field in one pass. Each anonymous Factory copies builder.component into its own
     * final field when it is created, so a later component(...) call on the same Builder does not
     * change an already-built component. Order matters for the two injectors: their create calls
     * take the provider fields' current values, so those providers must be assigned above them or
     * the injectors would be handed null.
     */
    private void initialize(final Builder builder) {

        // Forwards to the parent's getActivity2() every time get() runs. Whether that yields the
        // same Activity instance each time depends on the parent, since nothing is stored here.
        this.activityProvider = new Factory<Activity>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Activity get() {
                // get() only calls provide(). Every Factory below repeats this shape, so each
                // binding has exactly one null check, located in its provide().
                return provide();
            }

            public Activity provide() {
                Activity activity = component.getActivity2();
                // A null from the parent becomes a NullPointerException here, at lookup time,
                // instead of reaching a caller that expects a non-null value. The same message is
                // used by every binding, so the stack trace, not the text, tells which one failed.
                if (activity == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return activity;
            }
        };

        // Fetches the Context from the parent's getContext() independently of the Activity above.
        // No Context is derived from activityProvider.
        this.contextProvider = new Factory<Context>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Context get() {
                return provide();
            }

            public Context provide() {
                Context context = component.getContext();
                if (context == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return context;
            }
        };

        // Must be assigned before chimeApplicationInjector is created further down, which takes
        // this field's value at that moment. The same field also feeds the share target factory
        // and getAccountStore(), even though its name differs from the Logger2 type it supplies.
        this.commonHelperProvider = new Factory<Logger2>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Logger2 get() {
                return provide();
            }

            public Logger2 provide() {
                Logger2 logger2 = component.getAccountStore();
                if (logger2 == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return logger2;
            }
        };

        // Returns what the parent's getSettingsStore() supplies. It is also passed to
        // chimeApplicationInjector further down, so it must stay assigned before that injector is
        // created.
        this.logSettingsProvider = new Factory<LogSettings>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public LogSettings get() {
                return provide();
            }

            public LogSettings provide() {
                LogSettings logSettings = component.getSettingsStore();
                if (logSettings == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return logSettings;
            }
        };

        // Forwards to the parent's getNetworkClient() and hands the result out as a
        // DownloadCleaner. The getNetworkClient() method of this component returns that same
        // value.
        this.downloadCleanerProvider = new Factory<DownloadCleaner>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadCleaner get() {
                return provide();
            }

            public DownloadCleaner provide() {
                DownloadCleaner downloadCleaner = component.getNetworkClient();
                if (downloadCleaner == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return downloadCleaner;
            }
        };

        // Forwards to the parent's getImageLoader(). The value has the tracker type named in this
        // declaration, and getImageLoader() below returns it unchanged.
        this.mixpanelTrackerProvider = new Factory<MixpanelTracker>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MixpanelTracker get() {
                return provide();
            }

            public MixpanelTracker provide() {
                MixpanelTracker mixpanelTracker = component.getImageLoader();
                if (mixpanelTracker == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return mixpanelTracker;
            }
        };

        // Reads getSharedPreferences2() from the parent. Nothing here picks a preferences file, so
        // which file comes back is decided by the parent.
        this.sharedPreferencesProvider = new Factory<SharedPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SharedPreferences get() {
                return provide();
            }

            public SharedPreferences provide() {
                SharedPreferences sharedPreferences = component.getSharedPreferences2();
                if (sharedPreferences == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return sharedPreferences;
            }
        };

        // The system service providers from here through sensorManagerProvider each forward to the
        // parent getter of the same name and apply the same null check.
        this.localBroadcastManagerProvider = new Factory<LocalBroadcastManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public LocalBroadcastManager get() {
                return provide();
            }

            public LocalBroadcastManager provide() {
                LocalBroadcastManager localBroadcastManager =
                        component.getLocalBroadcastManager();
                if (localBroadcastManager == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return localBroadcastManager;
            }
        };

        this.connectivityManagerProvider = new Factory<ConnectivityManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ConnectivityManager get() {
                return provide();
            }

            public ConnectivityManager provide() {
                ConnectivityManager connectivityManager = component.getConnectivityManager();
                if (connectivityManager == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return connectivityManager;
            }
        };

        this.audioManagerProvider = new Factory<AudioManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AudioManager get() {
                return provide();
            }

            public AudioManager provide() {
                AudioManager audioManager = component.getAudioManager();
                if (audioManager == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return audioManager;
            }
        };

        this.downloadManagerProvider = new Factory<DownloadManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadManager get() {
                return provide();
            }

            public DownloadManager provide() {
                DownloadManager downloadManager = component.getDownloadManager();
                if (downloadManager == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return downloadManager;
            }
        };

        // Besides backing getSensorManager(), this provider is one of the four passed to
        // BaseActivityMembersInjector.create. A null sensor manager from the parent would
        // therefore raise a NullPointerException whenever that injector asks for it during
        // inject(ShareTargetActivity).
        this.sensorManagerProvider = new Factory<SensorManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SensorManager get() {
                return provide();
            }

            public SensorManager provide() {
                SensorManager sensorManager = component.getSensorManager();
                if (sensorManager == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return sensorManager;
            }
        };

        // This provider and the four REST API providers after it forward to parent getters named
        // like the interface methods they back: chimeService, roomsApi, chatApi, fileService and
        // vidyoApi.
        this.chimeServiceProvider = new Factory<ChimeService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeService get() {
                return provide();
            }

            public ChimeService provide() {
                ChimeService chimeService = component.chimeService();
                if (chimeService == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return chimeService;
            }
        };

        this.roomsApiProvider = new Factory<RoomsApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public RoomsApi get() {
                return provide();
            }

            public RoomsApi provide() {
                RoomsApi roomsApi = component.roomsApi();
                if (roomsApi == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return roomsApi;
            }
        };

        this.chatApiProvider = new Factory<ChatApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChatApi get() {
                return provide();
            }

            public ChatApi provide() {
                ChatApi chatApi = component.chatApi();
                if (chatApi == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return chatApi;
            }
        };

        this.fileServiceProvider = new Factory<FileService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public FileService get() {
                return provide();
            }

            public FileService provide() {
                FileService fileService = component.fileService();
                if (fileService == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return fileService;
            }
        };

        this.vidyoApiProvider = new Factory<VidyoApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public VidyoApi get() {
                return provide();
            }

            public VidyoApi provide() {
                VidyoApi vidyoApi = component.vidyoApi();
                if (vidyoApi == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return vidyoApi;
            }
        };

        // The three Retrofit providers share one type and differ only in which parent getter they
        // call: serviceRetrofit, chatRetrofit, fileServiceRetrofit. Swapping them would
        // compile and silently route calls to the wrong instance.
        this.retrofitProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit get() {
                return provide();
            }

            public Retrofit provide() {
                Retrofit retrofit = component.serviceRetrofit();
                if (retrofit == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return retrofit;
            }
        };

        // Reads the secondary Retrofit from the parent. Keep this paired with chatRetrofit
        // below; the type alone does not tell the three apart.
        this.retrofitSecondaryProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit get() {
                return provide();
            }

            public Retrofit provide() {
                Retrofit retrofit = component.chatRetrofit();
                if (retrofit == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return retrofit;
            }
        };

        // Reads the tertiary Retrofit from the parent. Keep this paired with fileServiceRetrofit
        // below.
        this.retrofitTertiaryProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit get() {
                return provide();
            }

            public Retrofit provide() {
                Retrofit retrofit = component.fileServiceRetrofit();
                if (retrofit == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return retrofit;
            }
        };

        // Forwards to the parent's getLoadingNotifier(). The getter name does not match the
        // FileAttachmentConfigUpdater type it returns, so trace this binding by the getter name.
        this.fileAttachmentConfigUpdaterProvider =
                new Factory<FileAttachmentConfigUpdater>() {
                    private final ChimeActivity.ActivityComponent component = builder.component;

                    @Override
                    public FileAttachmentConfigUpdater get() {
                        return provide();
                    }

                    public FileAttachmentConfigUpdater provide() {
                        FileAttachmentConfigUpdater fileAttachmentConfigUpdater =
                                component.getLoadingNotifier();
                        if (fileAttachmentConfigUpdater == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return fileAttachmentConfigUpdater;
                    }
                };

        // Returns the parent's AccountManager unchanged. No account lookups happen here.
        this.accountManagerProvider = new Factory<AccountManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AccountManager get() {
                return provide();
            }

            public AccountManager provide() {
                AccountManager accountManager = component.getAccountManager();
                if (accountManager == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return accountManager;
            }
        };

        // Returns the parent's contentResolver() result. It is exposed through a getter of the
        // same name, not through a Context.
        this.contentResolverProvider = new Factory<ContentResolver>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ContentResolver get() {
                return provide();
            }

            public ContentResolver provide() {
                ContentResolver contentResolver = component.contentResolver();
                if (contentResolver == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return contentResolver;
            }
        };

        // No supertype injection is needed, so the base injector is a no-op.
        this.chimeApplicationInjector =
                ChimeApplicationMembersInjector.create(
                        MembersInjectors.noOp(),
                        this.logSettingsProvider,
                        this.commonHelperProvider);

        // Placed after chimeApplicationInjector, which does not read it, so its position has no
        // effect on either injector.
        this.applicationProvider = new Factory<Application>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Application get() {
                return provide();
            }

            public Application provide() {
                Application application = component.getApplication2();
                if (application == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return application;
            }
        };

        // Reads getChimeApplication() from the parent. Callers that need the concrete application
        // class use this provider rather than applicationProvider.
        this.chimeApplicationProvider = new Factory<ChimeApplication>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeApplication get() {
                return provide();
            }

            public ChimeApplication provide() {
                ChimeApplication chimeApplication = component.getChimeApplication();
                if (chimeApplication == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return chimeApplication;
            }
        };

        // Returns the parent's MimeTypeMap. Nothing here consults the map or adds entries to it.
        this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MimeTypeMap get() {
                return provide();
            }

            public MimeTypeMap provide() {
                MimeTypeMap mimeTypeMap = component.getMimeTypeMap();
                if (mimeTypeMap == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return mimeTypeMap;
            }
        };

        // Backed by the parent's getRequestHelper(), which returns an UploadHelper.
        // getRequestHelper() below hands it out unchanged.
        this.uploadHelperProvider = new Factory<UploadHelper>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public UploadHelper get() {
                return provide();
            }

            public UploadHelper provide() {
                UploadHelper uploadHelper = component.getRequestHelper();
                if (uploadHelper == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return uploadHelper;
            }
        };

        // Backed by the parent's getPreferences(), which returns an OrientationDetector rather
        // than a preferences object. It is unrelated to sharedPreferencesProvider and
        // appPreferencesProvider.
        this.orientationDetectorProvider = new Factory<OrientationDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public OrientationDetector get() {
                return provide();
            }

            public OrientationDetector provide() {
                OrientationDetector orientationDetector = component.getPreferences();
                if (orientationDetector == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return orientationDetector;
            }
        };

        // Backed by getTokenStore(). It must be assigned before shareTargetInjectorFactory below,
        // which takes it as its first provider argument.
        this.appPreferencesProvider = new Factory<AppPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AppPreferences get() {
                return provide();
            }

            public AppPreferences provide() {
                AppPreferences appPreferences = component.getTokenStore();
                if (appPreferences == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return appPreferences;
            }
        };

        // Backed by the parent's getServiceHelper(), which returns a PresenceCache. Nothing here
        // fills or clears that cache.
        this.presenceCacheProvider = new Factory<PresenceCache>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public PresenceCache get() {
                return provide();
            }

            public PresenceCache provide() {
                PresenceCache presenceCache = component.getServiceHelper();
                if (presenceCache == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return presenceCache;
            }
        };

        // Backed by getMainHandler(). This component does not create a Handler or choose its
        // Looper.
        this.handlerProvider = new Factory<Handler>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Handler get() {
                return provide();
            }

            public Handler provide() {
                Handler handler = component.getMainHandler();
                if (handler == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return handler;
            }
        };

        // Backed by getShakeDetector(). It is also one of the share target injector's providers,
        // so it has to be assigned before that injector is built below.
        this.eventBusProvider = new Factory<ShakeDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ShakeDetector get() {
                return provide();
            }

            public ShakeDetector provide() {
                ShakeDetector eventBus = component.getShakeDetector();
                if (eventBus == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return eventBus;
            }
        };

        // Combines four providers in a fixed argument order: app preferences, Logger2,
        // ShakeDetector, then sensor manager. The noOp first argument means no further supertype
        // injector is chained in. All four fields are already assigned above, which is why this is
        // the second-to-last step.
        this.shareTargetInjectorFactory =
                BaseActivityMembersInjector.create(MembersInjectors.noOp(),
                                        this.appPreferencesProvider,
                                        this.commonHelperProvider,
                                        this.eventBusProvider,
                                        this.sensorManagerProvider);

        // ShareTargetActivity has no injected members of its own; delegate to the base injector.
        this.shareTargetInjector = MembersInjectors.delegatingTo(shareTargetInjectorFactory);
    }

    /**
     * Every getter in this block returns provider.get() unchanged, so each call goes through to
     * the parent and can throw that provider's NullPointerException.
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
     * Returns the Logger2 from commonHelperProvider, the same provider that both injectors read.
     */
    @Override
    public Logger2 getAccountStore() {
        return commonHelperProvider.get();
    }

    @Override
    public LogSettings getSettingsStore() {
        return logSettingsProvider.get();
    }

    /**
     * Returns a DownloadCleaner fetched through the parent's getNetworkClient().
     */
    @Override
    public DownloadCleaner getNetworkClient() {
        return downloadCleanerProvider.get();
    }

    @Override
    public MixpanelTracker getImageLoader() {
        return mixpanelTrackerProvider.get();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return sharedPreferencesProvider.get();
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
     * Returns the parent's serviceRetrofit(). retrofitProvider is the only field that calls it.
     */
    @Override
    public Retrofit serviceRetrofit() {
        return retrofitProvider.get();
    }

    /**
     * Returns the parent's chatRetrofit() through retrofitSecondaryProvider.
     */
    @Override
    public Retrofit chatRetrofit() {
        return retrofitSecondaryProvider.get();
    }

    /**
     * Returns the parent's fileServiceRetrofit() through retrofitTertiaryProvider.
     */
    @Override
    public Retrofit fileServiceRetrofit() {
        return retrofitTertiaryProvider.get();
    }

    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return fileAttachmentConfigUpdaterProvider.get();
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
     * Fills an existing ChimeApplication supplied by the caller with the LogSettings and Logger2
     * bindings. No ChimeApplication is created here, and getChimeApplication() is not consulted.
     */
    @Override
    public void inject(ChimeApplication chimeApplication) {
        chimeApplicationInjector.injectMembers(chimeApplication);
    }

    /**
     * Returns the platform Application from the parent's getApplication2(), without any cast to
     * ChimeApplication.
     */
    @Override
    public Application getApplication2() {
        return applicationProvider.get();
    }

    @Override
    public ChimeApplication getChimeApplication() {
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
     * Returns the OrientationDetector from the parent's getPreferences().
     */
    @Override
    public OrientationDetector getPreferences() {
        return orientationDetectorProvider.get();
    }

    /**
     * Returns the AppPreferences from getTokenStore(), the same provider passed first to the share
     * target injector.
     */
    @Override
    public AppPreferences getTokenStore() {
        return appPreferencesProvider.get();
    }

    @Override
    public PresenceCache getServiceHelper() {
        return presenceCacheProvider.get();
    }

    @Override
    public Handler getMainHandler() {
        return handlerProvider.get();
    }

    /**
     * Returns whatever the parent's getShakeDetector supplies, passed through unchanged apart from the
     * null check. The same parent value is also used when injecting ShareTargetActivity.
     */
    @Override
    public ShakeDetector getShakeDetector() {
        return eventBusProvider.get();
    }

    @Override
    public void inject(ShareTargetActivity shareTargetActivity) {
        // Fills the activity through shareTargetInjector. Its dependencies are the app
        // preferences, logger, event bus and sensor manager providers passed to
        // BaseActivityMembersInjector.create. Each is fetched from the parent at the time of injection.
        shareTargetInjector.injectMembers(shareTargetActivity);
    }

    /**
     * Collects the parent component for ShareTargetComponent. One Builder can call build() more
     * than once, and each call returns a new component bound to the parent set at that moment.
     */
    public static final class Builder {
        private ShareTargetActivity.ComponentHolder componentHolder;

        /**
         * Required. It stays null until component(...) is called, and build() refuses to proceed
         * while it is null.
         */
        private ChimeActivity.ActivityComponent component;

        private Builder() {
        }

        /**
         * Validates once, at build time. For example, builder().build() with no component(...)
         * call throws IllegalStateException("component must be set") before any provider is
         * created.
         */
        public ShareTargetActivity.ShareTargetComponent build() {
            if (componentHolder == null) {
                this.componentHolder = new ShareTargetActivity.ComponentHolder();
            }
            if (component == null) {
                throw new IllegalStateException("component must be set");
            }
            return new ShareTargetComponent(this);
        }

        /**
         * Rejects null immediately with a NullPointerException whose message is the parameter
         * name, so a missing parent is reported at the call site rather than at build(). A second
         * call replaces the stored value, and the method returns this for chaining.
         */
        public Builder component(ChimeActivity.ActivityComponent component) {
            if (component == null) {
                throw new NullPointerException("component");
            }
            this.component = component;

            return this;
        }
    }
}
