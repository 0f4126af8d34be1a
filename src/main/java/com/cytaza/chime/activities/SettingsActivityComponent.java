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
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.OrientationDetector;

import retrofit2.Retrofit;

/**
 * Settings-screen component that hands out the same objects as the parent
 * ChimeActivity.ActivityComponent and adds two injection entry points. The constructor is private,
 * so instances come only from Builder.build(), which refuses to build without a parent component.
 */
public final class SettingsActivityComponent implements SettingsActivity.SettingsInjector {
    /**
     * Every provider and injector field is assigned exactly once, in initialize(), and is not
     * reassigned afterwards.
     */
    private c.a.a_2<Activity> activityProvider;
    private c.a.a_2<Context> contextProvider;
    private c.a.a_2<Logger2> commonHelperAProvider;
    private c.a.a_2<LogSettings> commonHelperBProvider;
    private c.a.a_2<DownloadCleaner> commonJAProvider;
    private c.a.a_2<MixpanelTracker> commonJBProvider;
    private c.a.a_2<SharedPreferences> sharedPreferencesProvider;
    private c.a.a_2<android.support.v4.content.i> localBroadcastManagerProvider;
    private c.a.a_2<ConnectivityManager> connectivityManagerProvider;
    private c.a.a_2<AudioManager> audioManagerProvider;
    private c.a.a_2<DownloadManager> downloadManagerProvider;
    private c.a.a_2<SensorManager> sensorManagerProvider;
    private c.a.a_2<ChimeService> sdkAComponentProvider;
    private c.a.a_2<RoomsApi> sdkEaDProvider;
    private c.a.a_2<ChatApi> sdkEaAProvider;
    private c.a.a_2<FileService> sdkEbAProvider;
    private c.a.a_2<VidyoApi> sdkEaEProvider;
    private c.a.a_2<Retrofit> retrofitProvider;
    private c.a.a_2<Retrofit> retrofitBProvider;
    private c.a.a_2<Retrofit> retrofitCProvider;
    private c.a.a_2<FileAttachmentConfigUpdater> authUtilsProvider;
    private c.a.a_2<AccountManager> accountManagerProvider;
    private c.a.a_2<ContentResolver> contentResolverProvider;
    private a.b_2<ChimeApplication> chimeApplicationInjector;
    private c.a.a_2<Application> applicationProvider;
    private c.a.a_2<ChimeApplication> chimeApplicationProvider;
    private c.a.a_2<MimeTypeMap> mimeTypeMapProvider;
    private c.a.a_2<UploadHelper> sdkHelperProvider;
    private c.a.a_2<OrientationDetector> utilsSProvider;
    private c.a.a_2<AppPreferences> utilsFProvider;
    private c.a.a_2<PresenceCache> eventHelperProvider;
    private c.a.a_2<Handler> handlerProvider;
    private c.a.a_2<com.squareup.b.a_2> busProvider;
    private a.b_2<ChimeActivity> settingsModuleInjector;
    private a.b_2<SettingsActivity> settingsActivityInjector;

    /**
     * Builder.build() has already rejected a missing parent component. The assert runs only when
     * assertions are enabled, so it is not the check that callers rely on.
     */
    private SettingsActivityComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The order of assignments here matters. The injector fields near the end are built from
     * provider fields. Any provider they take must be assigned above them, or the injector
     * receives a null field.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Every provider below follows the same pattern. It captures the parent component when it
        // is created. Each b() call asks the parent again and caches nothing here. A null answer
        // is turned into a NullPointerException.
        this.activityProvider = new a.a.b_2<Activity>() {
            // The parent is copied from the builder when the provider is created. Calling
            // setComponent again on the same builder after build() does not affect this component.
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Activity b() {
                Activity returnValue = component.getActivity2();
                // A null from the parent fails here, at the point of lookup, rather than being
                // passed on to whoever uses the value later.
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.contextProvider = new a.a.b_2<Context>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Context b() {
                Context returnValue = component.getContext();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.commonHelperAProvider = new a.a.b_2<Logger2>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Logger2 b() {
                Logger2 returnValue = component.getAccountStore();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.commonHelperBProvider = new a.a.b_2<LogSettings>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public LogSettings b() {
                LogSettings returnValue = component.getSettingsStore();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.commonJAProvider = new a.a.b_2<DownloadCleaner>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadCleaner b() {
                DownloadCleaner returnValue = component.getNetworkClient();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.commonJBProvider = new a.a.b_2<MixpanelTracker>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MixpanelTracker b() {
                MixpanelTracker returnValue = component.getImageLoader();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sharedPreferencesProvider = new a.a.b_2<SharedPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SharedPreferences b() {
                SharedPreferences returnValue = component.getSharedPreferences2();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.localBroadcastManagerProvider = new a.a.b_2<android.support.v4.content.i>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public android.support.v4.content.i b() {
                android.support.v4.content.i returnValue = component.getLocalBroadcastManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.connectivityManagerProvider = new a.a.b_2<ConnectivityManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ConnectivityManager b() {
                ConnectivityManager returnValue = component.getConnectivityManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.audioManagerProvider = new a.a.b_2<AudioManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AudioManager b() {
                AudioManager returnValue = component.getAudioManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.downloadManagerProvider = new a.a.b_2<DownloadManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadManager b() {
                DownloadManager returnValue = component.getDownloadManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sensorManagerProvider = new a.a.b_2<SensorManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SensorManager b() {
                SensorManager returnValue = component.getSensorManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkAComponentProvider = new a.a.b_2<ChimeService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeService b() {
                ChimeService returnValue = component.retryHandler();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkEaDProvider = new a.a.b_2<RoomsApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public RoomsApi b() {
                RoomsApi returnValue = component.serviceApi();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkEaAProvider = new a.a.b_2<ChatApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChatApi b() {
                ChatApi returnValue = component.conversationApi();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkEbAProvider = new a.a.b_2<FileService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public FileService b() {
                FileService returnValue = component.fileServiceApi();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkEaEProvider = new a.a.b_2<VidyoApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public VidyoApi b() {
                VidyoApi returnValue = component.chatApi();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.retrofitProvider = new a.a.b_2<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit b() {
                Retrofit returnValue = component.chatRetrofit();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.retrofitBProvider = new a.a.b_2<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit b() {
                Retrofit returnValue = component.fileServiceRetrofit();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.retrofitCProvider = new a.a.b_2<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit b() {
                Retrofit returnValue = component.serviceRetrofit();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.authUtilsProvider = new a.a.b_2<FileAttachmentConfigUpdater>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public FileAttachmentConfigUpdater b() {
                FileAttachmentConfigUpdater returnValue = component.getLoadingNotifier();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.accountManagerProvider = new a.a.b_2<AccountManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AccountManager b() {
                AccountManager returnValue = component.getAccountManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.contentResolverProvider = new a.a.b_2<ContentResolver>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ContentResolver b() {
                ContentResolver returnValue = component.contentResolver();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // This must stay after commonHelperBProvider and commonHelperAProvider. The arguments go
        // LogSettings first, then Logger2, and swapping them would not match the order the
        // injector expects.
        this.chimeApplicationInjector =
                ChimeApplicationMembersInjector.create(
                        ((a.a.c_2) null).a(),
                        this.commonHelperBProvider,
                        this.commonHelperAProvider);
        this.applicationProvider = new a.a.b_2<Application>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Application b() {
                Application returnValue = component.getApplication2();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.chimeApplicationProvider = new a.a.b_2<ChimeApplication>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeApplication b() {
                ChimeApplication returnValue = component.getChimeApplication();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.mimeTypeMapProvider = new a.a.b_2<MimeTypeMap>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MimeTypeMap b() {
                MimeTypeMap returnValue = component.getMimeTypeMap();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkHelperProvider = new a.a.b_2<UploadHelper>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public UploadHelper b() {
                UploadHelper returnValue = component.getRequestHelper();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.utilsSProvider = new a.a.b_2<OrientationDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public OrientationDetector b() {
                OrientationDetector returnValue = component.getPreferences();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.utilsFProvider = new a.a.b_2<AppPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AppPreferences b() {
                AppPreferences returnValue = component.getTokenStore();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.eventHelperProvider = new a.a.b_2<PresenceCache>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public PresenceCache b() {
                PresenceCache returnValue = component.getServiceHelper();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.handlerProvider = new a.a.b_2<Handler>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Handler b() {
                Handler returnValue = component.getMainHandler();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.busProvider = new a.a.b_2<com.squareup.b.a_2>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public com.squareup.b.a_2 b() {
                com.squareup.b.a_2 returnValue = component.getShakeDetector();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // This must come after utilsFProvider, commonHelperAProvider, busProvider and
        // sensorManagerProvider, which it takes in that order.
        this.settingsModuleInjector =
                PresenterFactory.create(
                        ((a.a.c_2) null).a(),
                        this.utilsFProvider,
                        this.commonHelperAProvider,
                        this.busProvider,
                        this.sensorManagerProvider);
        // This depends on settingsModuleInjector and commonJBProvider, so it stays last in
        // initialize().
        this.settingsActivityInjector =
                SettingsActivityMembersInjector.create(this.settingsModuleInjector, this.commonJBProvider);
    }

    /**
     * Each getter below calls its provider afresh on every call. The result is whatever the parent
     * returns at that moment, and no copy is kept in this component. A null from the parent
     * surfaces as a NullPointerException from the getter itself. An exception thrown by the parent
     * passes through unchanged.
     */
    @Override
    public Activity getActivity2() {
        return this.activityProvider.b();
    }

    @Override
    public Context getContext() {
        return this.contextProvider.b();
    }

    @Override
    public Logger2 getAccountStore() {
        return this.commonHelperAProvider.b();
    }

    @Override
    public LogSettings getSettingsStore() {
        return this.commonHelperBProvider.b();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return this.commonJAProvider.b();
    }

    @Override
    public MixpanelTracker getImageLoader() {
        return this.commonJBProvider.b();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return this.sharedPreferencesProvider.b();
    }

    @Override
    public android.support.v4.content.i getLocalBroadcastManager() {
        return this.localBroadcastManagerProvider.b();
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return this.connectivityManagerProvider.b();
    }

    @Override
    public AudioManager getAudioManager() {
        return this.audioManagerProvider.b();
    }

    @Override
    public DownloadManager getDownloadManager() {
        return this.downloadManagerProvider.b();
    }

    @Override
    public SensorManager getSensorManager() {
        return this.sensorManagerProvider.b();
    }

    @Override
    public ChimeService retryHandler() {
        return this.sdkAComponentProvider.b();
    }

    @Override
    public RoomsApi serviceApi() {
        return this.sdkEaDProvider.b();
    }

    @Override
    public ChatApi conversationApi() {
        return this.sdkEaAProvider.b();
    }

    @Override
    public FileService fileServiceApi() {
        return this.sdkEbAProvider.b();
    }

    @Override
    public VidyoApi chatApi() {
        return this.sdkEaEProvider.b();
    }

    @Override
    public Retrofit chatRetrofit() {
        return this.retrofitProvider.b();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        return this.retrofitBProvider.b();
    }

    @Override
    public Retrofit serviceRetrofit() {
        return this.retrofitCProvider.b();
    }

    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return this.authUtilsProvider.b();
    }

    @Override
    public AccountManager getAccountManager() {
        return this.accountManagerProvider.b();
    }

    @Override
    public ContentResolver contentResolver() {
        return this.contentResolverProvider.b();
    }

    /**
     * Fills the application's members from the LogSettings and Logger2 providers wired in
     * initialize(). Each injection reads the parent's current values through those providers.
     */
    @Override
    public void inject(ChimeApplication activity) {
        this.chimeApplicationInjector.a(activity);
    }

    @Override
    public Application getApplication2() {
        return this.applicationProvider.b();
    }

    @Override
    public ChimeApplication getChimeApplication() {
        return this.chimeApplicationProvider.b();
    }

    @Override
    public MimeTypeMap getMimeTypeMap() {
        return this.mimeTypeMapProvider.b();
    }

    @Override
    public UploadHelper getRequestHelper() {
        return this.sdkHelperProvider.b();
    }

    @Override
    public OrientationDetector getPreferences() {
        return this.utilsSProvider.b();
    }

    @Override
    public AppPreferences getTokenStore() {
        return this.utilsFProvider.b();
    }

    @Override
    public PresenceCache getServiceHelper() {
        return this.eventHelperProvider.b();
    }

    @Override
    public Handler getMainHandler() {
        return this.handlerProvider.b();
    }

    @Override
    public com.squareup.b.a_2 getShakeDetector() {
        return this.busProvider.b();
    }

    /**
     * Fills a settings activity through the injector built last in initialize(). That injector
     * combines settingsModuleInjector with the MixpanelTracker provider.
     */
    @Override
    public void inject(SettingsActivity activity) {
        this.settingsActivityInjector.a(activity);
    }

    /**
     * Obtained only through newBuilder(). setComponent must be called before build().
     */
    public static final class Builder {
        private SettingsActivity.Placeholder settingsActivityModule;
        private ChimeActivity.ActivityComponent component;

        private Builder() {
        }

        /**
         * Each call builds a new, separately wired component around the parent held at that
         * moment. The return type is the SettingsActivity.SettingsInjector interface, not this
         * class.
         */
        public SettingsActivity.SettingsInjector build() {
            if (this.settingsActivityModule == null) {
                this.settingsActivityModule = new SettingsActivity.Placeholder();
            }
            // A missing parent is reported as IllegalStateException here. A null passed to
            // setComponent is rejected earlier, as NullPointerException.
            if (this.component == null) {
                throw new IllegalStateException("component must be set");
            }
            return new SettingsActivityComponent(this);
        }

        /**
         * A null parent is rejected at once, so build() never sees one through this path. Calling
         * this again replaces the parent for later builds only. It returns the builder so calls
         * can be chained.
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
