/*
 * Supplies the objects a settings screen needs by forwarding each request to a parent
 * ChimeActivity.ActivityComponent, and fills the fields of a SettingsActivity or ChimeApplication
 * when inject is called. A caller goes newBuilder(), then setComponent(parent), then build().
 * build creates the component, whose constructor runs initialize once: it first creates one
 * provider per dependency and then the three member injectors that hold those providers. The
 * public accessor methods and the injectors all read through the same provider fields, so they see
 * whatever the parent returns at the moment of each call. No dependency value is kept here; each
 * provider holds only the parent reference.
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
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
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

public final class SettingsActivityComponent implements SettingsActivity.SettingsInjector {
    /**
     * Provider fields are assigned only in initialize and never reassigned, so every one is
     * non-null once the constructor returns. Six of them also feed the injectors: Logger2,
     * LogSettings, MixpanelTracker, AppPreferences, ShakeDetector and SensorManager. Changing
     * where one of those six comes from changes what the injected objects receive, not just what
     * an accessor returns.
     */
    private Provider<Activity> activityProvider;
    private Provider<Context> contextProvider;
    private Provider<Logger2> commonHelperAProvider;
    private Provider<LogSettings> commonHelperBProvider;
    private Provider<DownloadCleaner> commonJAProvider;
    private Provider<MixpanelTracker> commonJBProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<LocalBroadcastManager> localBroadcastManagerProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<AudioManager> audioManagerProvider;
    private Provider<DownloadManager> downloadManagerProvider;
    private Provider<SensorManager> sensorManagerProvider;
    private Provider<ChimeService> sdkAComponentProvider;
    private Provider<RoomsApi> sdkEaDProvider;
    private Provider<ChatApi> sdkEaAProvider;
    private Provider<FileService> sdkEbAProvider;
    private Provider<VidyoApi> sdkEaEProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<Retrofit> retrofitBProvider;
    private Provider<Retrofit> retrofitCProvider;
    private Provider<FileAttachmentConfigUpdater> authUtilsProvider;
    private Provider<AccountManager> accountManagerProvider;
    private Provider<ContentResolver> contentResolverProvider;
    /**
     * Fills a ChimeApplication's fields from the LogSettings and Logger2 providers; only
     * inject(ChimeApplication) uses it.
     */
    private MembersInjector<ChimeApplication> chimeApplicationInjector;
    private Provider<Application> applicationProvider;
    private Provider<ChimeApplication> chimeApplicationProvider;
    private Provider<MimeTypeMap> mimeTypeMapProvider;
    private Provider<UploadHelper> sdkHelperProvider;
    private Provider<OrientationDetector> utilsSProvider;
    private Provider<AppPreferences> utilsFProvider;
    private Provider<PresenceCache> eventHelperProvider;
    private Provider<Handler> handlerProvider;
    private Provider<ShakeDetector> busProvider;
    /**
     * Typed for ChimeActivity and read only in initialize, where it is handed to the
     * SettingsActivity injector as that injector's first argument.
     */
    private MembersInjector<ChimeActivity> settingsModuleInjector;
    /**
     * The injector that inject(SettingsActivity) runs. It is the last field assigned because its
     * creation reads settingsModuleInjector.
     */
    private MembersInjector<SettingsActivity> settingsActivityInjector;

    /**
     * Reachable only through Builder.build, which has already rejected a missing parent. The
     * assert is checked only when assertions are enabled. Without that check, a null builder would
     * still fail with a NullPointerException at the first builder.component read inside
     * initialize.
     */
    private SettingsActivityComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    /**
     * Each call returns an independent Builder with no parent set, so build throws until
     * setComponent has been called on that same Builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Order inside initialize matters. Each create call near the end reads the provider fields as
     * they are at that moment. Moving an injector above a provider it takes would pass null into
     * it, and the failure would only surface when inject runs.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Every provider below follows the same pattern. It captures the parent component when it
        // is created. Each get() call asks the parent again and caches nothing here. A null answer
        // is turned into a NullPointerException.
        this.activityProvider = new Factory<Activity>() {
            // Read once, when this Factory object is built. Calling setComponent again on the same
            // Builder after build therefore does not redirect the providers of an already built
            // component.
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Activity get() {
                Activity returnValue = component.getActivity2();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.contextProvider = new Factory<Context>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Context get() {
                Context returnValue = component.getContext();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // Yields the Logger2 that the parent returns from getAccountStore. The same provider goes
        // to both chimeApplicationInjector and settingsModuleInjector, so ChimeApplication and
        // SettingsActivity both draw their Logger2 through it.
        this.commonHelperAProvider = new Factory<Logger2>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Logger2 get() {
                Logger2 returnValue = component.getAccountStore();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // Yields the LogSettings from the parent's getSettingsStore. chimeApplicationInjector uses
        // it, and getSettingsStore here exposes it.
        this.commonHelperBProvider = new Factory<LogSettings>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public LogSettings get() {
                LogSettings returnValue = component.getSettingsStore();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.commonJAProvider = new Factory<DownloadCleaner>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadCleaner get() {
                DownloadCleaner returnValue = component.getNetworkClient();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // Yields the MixpanelTracker from the parent's getImageLoader. It is the only provider
        // passed straight to SettingsActivityMembersInjector.create; the others reach
        // SettingsActivity through settingsModuleInjector.
        this.commonJBProvider = new Factory<MixpanelTracker>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MixpanelTracker get() {
                MixpanelTracker returnValue = component.getImageLoader();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sharedPreferencesProvider = new Factory<SharedPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SharedPreferences get() {
                SharedPreferences returnValue = component.getSharedPreferences2();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.localBroadcastManagerProvider = new Factory<LocalBroadcastManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public LocalBroadcastManager get() {
                LocalBroadcastManager returnValue = component.getLocalBroadcastManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.connectivityManagerProvider = new Factory<ConnectivityManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ConnectivityManager get() {
                ConnectivityManager returnValue = component.getConnectivityManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.audioManagerProvider = new Factory<AudioManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AudioManager get() {
                AudioManager returnValue = component.getAudioManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.downloadManagerProvider = new Factory<DownloadManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public DownloadManager get() {
                DownloadManager returnValue = component.getDownloadManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // The SensorManager from this provider is one of the four providers that
        // settingsModuleInjector takes.
        this.sensorManagerProvider = new Factory<SensorManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public SensorManager get() {
                SensorManager returnValue = component.getSensorManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkAComponentProvider = new Factory<ChimeService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeService get() {
                ChimeService returnValue = component.chimeService();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkEaDProvider = new Factory<RoomsApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public RoomsApi get() {
                RoomsApi returnValue = component.roomsApi();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkEaAProvider = new Factory<ChatApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChatApi get() {
                ChatApi returnValue = component.chatApi();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkEbAProvider = new Factory<FileService>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public FileService get() {
                FileService returnValue = component.fileService();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkEaEProvider = new Factory<VidyoApi>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public VidyoApi get() {
                VidyoApi returnValue = component.vidyoApi();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // The three Retrofit providers share one type and differ only in the parent method they
        // call: chatRetrofit, fileServiceRetrofit or serviceRetrofit. Swapping two of them would
        // still compile, so check the parent method name when editing.
        this.retrofitProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit get() {
                Retrofit returnValue = component.chatRetrofit();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.retrofitBProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit get() {
                Retrofit returnValue = component.fileServiceRetrofit();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.retrofitCProvider = new Factory<Retrofit>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Retrofit get() {
                Retrofit returnValue = component.serviceRetrofit();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // Yields the FileAttachmentConfigUpdater from the parent's getLoadingNotifier. No injector
        // takes it; it is only exposed through getLoadingNotifier below.
        this.authUtilsProvider = new Factory<FileAttachmentConfigUpdater>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public FileAttachmentConfigUpdater get() {
                FileAttachmentConfigUpdater returnValue = component.getLoadingNotifier();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.accountManagerProvider = new Factory<AccountManager>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AccountManager get() {
                AccountManager returnValue = component.getAccountManager();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.contentResolverProvider = new Factory<ContentResolver>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ContentResolver get() {
                ContentResolver returnValue = component.contentResolver();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // MembersInjectors.noOp() fills the first argument, so no injection beyond what this
        // injector does itself comes with it. The LogSettings and Logger2 providers are passed in
        // that order. Both providers must already be assigned above this line.
        this.chimeApplicationInjector =
                ChimeApplicationMembersInjector.create(
                        MembersInjectors.noOp(),
                        this.commonHelperBProvider,
                        this.commonHelperAProvider);
        // Application and ChimeApplication come from two separate parent methods, getApplication2
        // and getChimeApplication. Nothing in this class ties them to the same object.
        this.applicationProvider = new Factory<Application>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Application get() {
                Application returnValue = component.getApplication2();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.chimeApplicationProvider = new Factory<ChimeApplication>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ChimeApplication get() {
                ChimeApplication returnValue = component.getChimeApplication();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public MimeTypeMap get() {
                MimeTypeMap returnValue = component.getMimeTypeMap();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.sdkHelperProvider = new Factory<UploadHelper>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public UploadHelper get() {
                UploadHelper returnValue = component.getRequestHelper();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.utilsSProvider = new Factory<OrientationDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public OrientationDetector get() {
                OrientationDetector returnValue = component.getPreferences();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // Yields the AppPreferences from the parent's getTokenStore. It is the first provider
        // handed to settingsModuleInjector.
        this.utilsFProvider = new Factory<AppPreferences>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public AppPreferences get() {
                AppPreferences returnValue = component.getTokenStore();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.eventHelperProvider = new Factory<PresenceCache>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public PresenceCache get() {
                PresenceCache returnValue = component.getServiceHelper();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        this.handlerProvider = new Factory<Handler>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public Handler get() {
                Handler returnValue = component.getMainHandler();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // Yields the ShakeDetector from the parent's getShakeDetector. It is passed to
        // settingsModuleInjector together with sensorManagerProvider.
        this.busProvider = new Factory<ShakeDetector>() {
            private final ChimeActivity.ActivityComponent component = builder.component;

            @Override
            public ShakeDetector get() {
                ShakeDetector returnValue = component.getShakeDetector();
                if (returnValue == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return returnValue;
            }
        };
        // Built for ChimeActivity with noOp as its first argument, like chimeApplicationInjector.
        // It takes, in order, the AppPreferences, Logger2, ShakeDetector and SensorManager
        // providers, and all four must be assigned before this line.
        this.settingsModuleInjector =
                BaseActivityMembersInjector.create(
                        MembersInjectors.noOp(),
                        this.utilsFProvider,
                        this.commonHelperAProvider,
                        this.busProvider,
                        this.sensorManagerProvider);
        // Passes settingsModuleInjector in the first-argument slot that the other two create calls
        // fill with MembersInjectors.noOp(). The MixpanelTracker provider is passed alongside it.
        // This must come after settingsModuleInjector is assigned, or null would be passed in.
        this.settingsActivityInjector =
                SettingsActivityMembersInjector.create(this.settingsModuleInjector, this.commonJBProvider);
    }

    /**
     * Each accessor simply calls its provider, so every call reaches the parent again and runs the
     * null check. An accessor can throw NullPointerException whenever the parent returns null,
     * even if an earlier call succeeded.
     */
    @Override
    public Activity getActivity2() {
        return this.activityProvider.get();
    }

    @Override
    public Context getContext() {
        return this.contextProvider.get();
    }

    /**
     * Returns the same Logger2 the injectors receive, since both read commonHelperAProvider.
     */
    @Override
    public Logger2 getAccountStore() {
        return this.commonHelperAProvider.get();
    }

    @Override
    public LogSettings getSettingsStore() {
        return this.commonHelperBProvider.get();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return this.commonJAProvider.get();
    }

    @Override
    public MixpanelTracker getImageLoader() {
        // Returns the MixpanelTracker from the parent's getImageLoader; the name of this accessor
        // matches the parent method, not the returned type.
        return this.commonJBProvider.get();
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

    /**
     * The four API accessors, chimeService, roomsApi, chatApi, fileService and vidyoApi, forward
     * to the parent methods of the same names. Whether repeated calls return one shared instance
     * is decided by the parent.
     */
    @Override
    public ChimeService chimeService() {
        return this.sdkAComponentProvider.get();
    }

    @Override
    public RoomsApi roomsApi() {
        return this.sdkEaDProvider.get();
    }

    @Override
    public ChatApi chatApi() {
        return this.sdkEaAProvider.get();
    }

    @Override
    public FileService fileService() {
        return this.sdkEbAProvider.get();
    }

    @Override
    public VidyoApi vidyoApi() {
        return this.sdkEaEProvider.get();
    }

    /**
     * chatRetrofit, fileServiceRetrofit and serviceRetrofit each map to a distinct provider of the
     * same type. A caller that wants a particular Retrofit must pick the accessor by name, since
     * the type alone does not tell them apart.
     */
    @Override
    public Retrofit chatRetrofit() {
        return this.retrofitProvider.get();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        return this.retrofitBProvider.get();
    }

    @Override
    public Retrofit serviceRetrofit() {
        return this.retrofitCProvider.get();
    }

    /**
     * Forwards to authUtilsProvider, so a FileAttachmentConfigUpdater comes back from a method
     * named getLoadingNotifier on both this component and its parent.
     */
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

    /**
     * The parameter is named activity but receives a ChimeApplication. The call fills its fields
     * through chimeApplicationInjector, drawing from the LogSettings and Logger2 providers. Each
     * call asks the parent again, so injecting twice may store different objects if the parent's
     * answers change.
     */
    @Override
    public void inject(ChimeApplication activity) {
        this.chimeApplicationInjector.injectMembers(activity);
    }

    /**
     * Calls the parent's getApplication2. getChimeApplication below is a separate parent call with
     * its own null check.
     */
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

    /**
     * UploadHelper comes from the parent's getRequestHelper; the accessor keeps the parent's
     * method name.
     */
    @Override
    public UploadHelper getRequestHelper() {
        return this.sdkHelperProvider.get();
    }

    /**
     * Returns the OrientationDetector from the parent's getPreferences, while the AppPreferences
     * comes from getTokenStore below. Match each by return type, not by method name.
     */
    @Override
    public OrientationDetector getPreferences() {
        return this.utilsSProvider.get();
    }

    @Override
    public AppPreferences getTokenStore() {
        return this.utilsFProvider.get();
    }

    @Override
    public PresenceCache getServiceHelper() {
        return this.eventHelperProvider.get();
    }

    /**
     * Returns the parent's getMainHandler result. No thread or looper check happens here.
     */
    @Override
    public Handler getMainHandler() {
        return this.handlerProvider.get();
    }

    /**
     * Returns the ShakeDetector through busProvider, the same provider settingsModuleInjector
     * holds.
     */
    @Override
    public ShakeDetector getShakeDetector() {
        return this.busProvider.get();
    }

    /**
     * Fills a SettingsActivity through settingsActivityInjector. That injector holds
     * settingsModuleInjector and the MixpanelTracker provider, so one call draws from the
     * AppPreferences, Logger2, ShakeDetector, SensorManager and MixpanelTracker providers. A null
     * from the parent for any of them aborts the injection with a NullPointerException.
     */
    @Override
    public void inject(SettingsActivity activity) {
        this.settingsActivityInjector.injectMembers(activity);
    }

    /**
     * Collects the parent component before construction. The settingsActivityModule field is set
     * by build but is not read by the component's constructor or initialize.
     */
    public static final class Builder {
        private SettingsActivity.Placeholder settingsActivityModule;
        private ChimeActivity.ActivityComponent component;

        private Builder() {
        }

        /**
         * Requires setComponent to have been called; otherwise it throws IllegalStateException.
         * Each call creates a new component from the current parent, so calling build twice on one
         * Builder yields two components that forward to the same parent.
         */
        public SettingsActivity.SettingsInjector build() {
            if (this.settingsActivityModule == null) {
                this.settingsActivityModule = new SettingsActivity.Placeholder();
            }
            if (this.component == null) {
                throw new IllegalStateException("component must be set");
            }
            return new SettingsActivityComponent(this);
        }

        /**
         * Rejects null right away with a NullPointerException whose message is "component". A call
         * such as setComponent(null) therefore fails here rather than in build, and build's
         * IllegalStateException only fires when setComponent was never called. Returning this
         * allows newBuilder().setComponent(parent).build().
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
