/*
 * Implements the WebViewActivity component by drawing each object from a parent
 * ChimeActivityWithConnection.ActivityComponent that has to be given to the builder. initialize
 * wraps each parent accessor in an anonymous Factory that copies the parent reference when it is
 * created and forwards each get() to the matching parent method, throwing NullPointerException
 * when the parent returns null. The public getters return those factories' results, so nothing is
 * cached here and each call reaches the parent again. Two injection paths are built from the same
 * providers: inject(ChimeApplication) uses the log settings and logger providers, and
 * inject(WebViewActivity) runs a chain of three injectors. build must not be called before
 * appComponent is set.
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

public final class WebViewComponentImpl implements WebViewActivity.WebViewActivityComponent {
    /**
     * Each Provider and MembersInjector field is assigned once inside initialize and not
     * reassigned anywhere in this class; until the constructor's initialize call finishes they are
     * all null.
     */
    private Provider<Activity> activityProvider;

    private Provider<Context> contextProvider;

    private Provider<Logger2> loggerProvider;

    private Provider<LogSettings> logSettingsProvider;

    private Provider<DownloadCleaner> downloadCleanerProvider;

    private Provider<MixpanelTracker> trackerProvider;

    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<LocalBroadcastManager> supportLocalBroadcastManagerProvider;

    private Provider<ConnectivityManager> connectivityManagerProvider;

    private Provider<AudioManager> audioManagerProvider;

    private Provider<DownloadManager> downloadManagerProvider;

    private Provider<SensorManager> sensorManagerProvider;

    private Provider<ChimeService> chimeServiceProvider;

    private Provider<RoomsApi> roomsApiProvider;

    private Provider<ChatApi> chatApiProvider;

    private Provider<FileService> fileServiceProvider;

    private Provider<VidyoApi> vidyoApiProvider;

    /**
     * Three fields share the Retrofit type; each calls a different parent method, so they are told
     * apart by field and never by type.
     */
    private Provider<Retrofit> chatRetrofitProvider;

    private Provider<Retrofit> fileServiceRetrofitProvider;

    private Provider<Retrofit> serviceRetrofitProvider;

    /**
     * Innermost injector of the WebViewActivity chain, typed for ChimeActivity and built over a
     * no-op base.
     */
    private MembersInjector<ChimeActivity> presenterInjector;

    /**
     * Middle injector, typed for ChimeActivityWithConnection and built from presenterInjector and
     * trackerProvider.
     */
    private MembersInjector<ChimeActivityWithConnection> moduleInjector;

    /**
     * Outer injector used by inject(WebViewActivity); it passes the activity to moduleInjector and
     * adds no injection of its own.
     */
    private MembersInjector<WebViewActivity> webViewActivityMembersInjector;

    private Provider<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;

    /**
     * Used only by inject(ChimeApplication); it is built from the log settings and logger
     * providers.
     */
    private MembersInjector<ChimeApplication> chimeApplicationMembersInjector;

    private Provider<AccountManager> accountManagerProvider;

    private Provider<ContentResolver> contentResolverProvider;

    private Provider<Application> applicationProvider;

    private Provider<ChimeApplication> chimeApplicationProvider;

    private Provider<MimeTypeMap> mimeTypeMapProvider;

    private Provider<UploadHelper> uploadHelperProvider;

    private Provider<OrientationDetector> orientationDetectorProvider;

    private Provider<AppPreferences> appPreferencesProvider;

    private Provider<PresenceCache> presenceCacheProvider;

    private Provider<Handler> handlerProvider;

    /**
     * Despite the field name, this provider yields a ShakeDetector taken from the parent's
     * getShakeDetector().
     */
    private Provider<ShakeDetector> eventBusProvider;

    /**
     * Reached only through WebViewComponentBuilder.build, which has already checked appComponent;
     * initialize must run here because each provider and injector field stays null until it does.
     */
    private WebViewComponentImpl(WebViewComponentBuilder builder) {
        assert builder != null;
        initialize(builder);
    }

    /**
     * Each call returns a fresh builder with no parent set.
     */
    public static WebViewComponentBuilder builder() {
        return new WebViewComponentBuilder();
    }

    /**
     * The order matters: chimeApplicationMembersInjector and the three activity injectors are
     * created only after the providers they take are assigned, because their create calls receive
     * the fields' current values and an unassigned one would be passed as null. Each anonymous
     * Factory copies builder.appComponent into its own final field when it is constructed, so
     * setting a different parent on the builder later does not change this instance.
     */
    private void initialize(final WebViewComponentBuilder builder) {
        // Calls the parent's getActivity2() anew on each get(); a null result becomes a
        // NullPointerException here instead of reaching whoever asked.
        this.activityProvider =
                new Factory<Activity>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public Activity get() {
                        Activity provided = component.getActivity2();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getContext(); only the getter of the same name reads this
        // provider.
        this.contextProvider =
                new Factory<Context>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public Context get() {
                        Context provided = component.getContext();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Obtains the Logger2 through the parent's getAccountStore(); this one provider is shared
        // by getAccountStore(), chimeApplicationMembersInjector and presenterInjector, so all
        // three go back to the same parent method.
        this.loggerProvider =
                new Factory<Logger2>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public Logger2 get() {
                        Logger2 provided = component.getAccountStore();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Obtains the LogSettings through the parent's getSettingsStore(); besides that getter,
        // chimeApplicationMembersInjector takes it.
        this.logSettingsProvider =
                new Factory<LogSettings>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public LogSettings get() {
                        LogSettings provided = component.getSettingsStore();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Obtains the DownloadCleaner through the parent's getNetworkClient(); only
        // getNetworkClient() here reads it.
        this.downloadCleanerProvider =
                new Factory<DownloadCleaner>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public DownloadCleaner get() {
                        DownloadCleaner provided = component.getNetworkClient();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Obtains the MixpanelTracker through the parent's getImageLoader(); moduleInjector also
        // takes this provider, so injecting a WebViewActivity can reach that parent method as
        // well.
        this.trackerProvider =
                new Factory<MixpanelTracker>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public MixpanelTracker get() {
                        MixpanelTracker provided = component.getImageLoader();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getSharedPreferences2(); no injector here uses it, only the
        // getter of the same name.
        this.sharedPreferencesProvider =
                new Factory<SharedPreferences>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public SharedPreferences get() {
                        SharedPreferences provided = component.getSharedPreferences2();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getLocalBroadcastManager(); it is exposed through the getter
        // and not passed to any injector.
        this.supportLocalBroadcastManagerProvider =
                new Factory<LocalBroadcastManager>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public LocalBroadcastManager get() {
                        LocalBroadcastManager provided = component.getLocalBroadcastManager();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getConnectivityManager(); read only by the matching getter.
        this.connectivityManagerProvider =
                new Factory<ConnectivityManager>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public ConnectivityManager get() {
                        ConnectivityManager provided = component.getConnectivityManager();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getAudioManager(); read only by the matching getter.
        this.audioManagerProvider =
                new Factory<AudioManager>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public AudioManager get() {
                        AudioManager provided = component.getAudioManager();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getDownloadManager(); read only by the matching getter.
        this.downloadManagerProvider =
                new Factory<DownloadManager>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public DownloadManager get() {
                        DownloadManager provided = component.getDownloadManager();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getSensorManager(); besides its getter, presenterInjector
        // receives this provider, so injecting a WebViewActivity can call that parent method.
        this.sensorManagerProvider =
                new Factory<SensorManager>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public SensorManager get() {
                        SensorManager provided = component.getSensorManager();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Each get() calls the parent's chimeService(); whether the same ChimeService comes back
        // each time is up to the parent, since nothing is held here.
        this.chimeServiceProvider =
                new Factory<ChimeService>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public ChimeService get() {
                        ChimeService provided = component.chimeService();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's roomsApi(); read only by the matching getter.
        this.roomsApiProvider =
                new Factory<RoomsApi>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public RoomsApi get() {
                        RoomsApi provided = component.roomsApi();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's chatApi(); read only by the matching getter.
        this.chatApiProvider =
                new Factory<ChatApi>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public ChatApi get() {
                        ChatApi provided = component.chatApi();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's fileService(); read only by the matching getter.
        this.fileServiceProvider =
                new Factory<FileService>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public FileService get() {
                        FileService provided = component.fileService();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's vidyoApi(); read only by the matching getter.
        this.vidyoApiProvider =
                new Factory<VidyoApi>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public VidyoApi get() {
                        VidyoApi provided = component.vidyoApi();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Bound to the parent's chatRetrofit(); the two Retrofit providers after it call
        // fileServiceRetrofit() and serviceRetrofit() instead.
        this.chatRetrofitProvider =
                new Factory<Retrofit>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public Retrofit get() {
                        Retrofit provided = component.chatRetrofit();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Bound to the parent's fileServiceRetrofit().
        this.fileServiceRetrofitProvider =
                new Factory<Retrofit>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public Retrofit get() {
                        Retrofit provided = component.fileServiceRetrofit();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Bound to the parent's serviceRetrofit().
        this.serviceRetrofitProvider =
                new Factory<Retrofit>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public Retrofit get() {
                        Retrofit provided = component.serviceRetrofit();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Obtains the FileAttachmentConfigUpdater through the parent's getLoadingNotifier(); read
        // only by getLoadingNotifier().
        this.fileAttachmentConfigUpdaterProvider =
                new Factory<FileAttachmentConfigUpdater>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public FileAttachmentConfigUpdater get() {
                        FileAttachmentConfigUpdater provided = component.getLoadingNotifier();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getAccountManager(); read only by the matching getter.
        this.accountManagerProvider =
                new Factory<AccountManager>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public AccountManager get() {
                        AccountManager provided = component.getAccountManager();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's contentResolver(); read only by the matching getter.
        this.contentResolverProvider =
                new Factory<ContentResolver>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public ContentResolver get() {
                        ContentResolver provided = component.contentResolver();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Placed after loggerProvider and logSettingsProvider are assigned, because create
        // receives their current values; the MembersInjectors.noOp() base means no supertype
        // injection runs before these two providers are used.
        this.chimeApplicationMembersInjector =
                ChimeApplicationMembersInjector.create(
                        MembersInjectors.noOp(),
                        logSettingsProvider,
                        loggerProvider);

        // Forwards to the parent's getApplication2().
        this.applicationProvider =
                new Factory<Application>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public Application get() {
                        Application provided = component.getApplication2();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getChimeApplication(); this and the provider above are separate
        // parent calls, and this component does not compare their results.
        this.chimeApplicationProvider =
                new Factory<ChimeApplication>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public ChimeApplication get() {
                        ChimeApplication provided = component.getChimeApplication();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getMimeTypeMap(); read only by the matching getter.
        this.mimeTypeMapProvider =
                new Factory<MimeTypeMap>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public MimeTypeMap get() {
                        MimeTypeMap provided = component.getMimeTypeMap();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Obtains the UploadHelper through the parent's getRequestHelper(); read only by
        // getRequestHelper().
        this.uploadHelperProvider =
                new Factory<UploadHelper>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public UploadHelper get() {
                        UploadHelper provided = component.getRequestHelper();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Obtains the OrientationDetector through the parent's getPreferences(); read only by
        // getPreferences().
        this.orientationDetectorProvider =
                new Factory<OrientationDetector>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public OrientationDetector get() {
                        OrientationDetector provided = component.getPreferences();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Obtains the AppPreferences through the parent's getTokenStore(); presenterInjector also
        // takes this provider.
        this.appPreferencesProvider =
                new Factory<AppPreferences>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public AppPreferences get() {
                        AppPreferences provided = component.getTokenStore();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Obtains the PresenceCache through the parent's getServiceHelper(); read only by
        // getServiceHelper().
        this.presenceCacheProvider =
                new Factory<PresenceCache>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public PresenceCache get() {
                        PresenceCache provided = component.getServiceHelper();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getMainHandler(); read only by the matching getter.
        this.handlerProvider =
                new Factory<Handler>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public Handler get() {
                        Handler provided = component.getMainHandler();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // Forwards to the parent's getShakeDetector(); presenterInjector takes this provider as
        // well as the getter.
        this.eventBusProvider =
                new Factory<ShakeDetector>() {
                    private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;

                    @Override
                    public ShakeDetector get() {
                        ShakeDetector provided = component.getShakeDetector();
                        if (provided == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return provided;
                    }
                };

        // All four providers it takes (app preferences, logger, shake detector, sensor manager)
        // are assigned above; moving this call earlier would pass nulls into the injector.
        this.presenterInjector =
                BaseActivityMembersInjector.create(
                        MembersInjectors.noOp(),
                        appPreferencesProvider,
                        loggerProvider,
                        eventBusProvider,
                        sensorManagerProvider);

        // Must follow the presenterInjector assignment, since the current value of that field is
        // passed in; before it, the field is still null.
        this.moduleInjector =
                ActivityMembersInjector.create(presenterInjector, trackerProvider);

        // delegatingTo lets the injector typed for ChimeActivityWithConnection serve
        // WebViewActivity, which the generic bounds require to be a subtype of it.
        this.webViewActivityMembersInjector =
                MembersInjectors.delegatingTo(moduleInjector);
    }

    @Override
    public Activity getActivity2() {
        // This goes back to the parent on every call and throws NullPointerException if the
        // parent's getActivity2() returns null. The other getters behave the same way.
        return this.activityProvider.get();
    }

    @Override
    public Context getContext() {
        return this.contextProvider.get();
    }

    /**
     * Returns a Logger2 even though the method name differs; the provider behind it is the same
     * one both injection paths use.
     */
    @Override
    public Logger2 getAccountStore() {
        return this.loggerProvider.get();
    }

    @Override
    public LogSettings getSettingsStore() {
        return this.logSettingsProvider.get();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return this.downloadCleanerProvider.get();
    }

    /**
     * Returns the MixpanelTracker from trackerProvider, the provider moduleInjector also uses.
     */
    @Override
    public MixpanelTracker getImageLoader() {
        return this.trackerProvider.get();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return this.sharedPreferencesProvider.get();
    }

    @Override
    public LocalBroadcastManager getLocalBroadcastManager() {
        return this.supportLocalBroadcastManagerProvider.get();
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
        // No ChimeService is held by this component; each call goes to the parent's
        // chimeService().
        return this.chimeServiceProvider.get();
    }

    @Override
    public RoomsApi roomsApi() {
        return this.roomsApiProvider.get();
    }

    @Override
    public ChatApi chatApi() {
        return this.chatApiProvider.get();
    }

    @Override
    public FileService fileService() {
        return this.fileServiceProvider.get();
    }

    @Override
    public VidyoApi vidyoApi() {
        return this.vidyoApiProvider.get();
    }

    @Override
    public Retrofit chatRetrofit() {
        return this.chatRetrofitProvider.get();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        return this.fileServiceRetrofitProvider.get();
    }

    @Override
    public Retrofit serviceRetrofit() {
        return this.serviceRetrofitProvider.get();
    }

    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return this.fileAttachmentConfigUpdaterProvider.get();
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
     * Fills a ChimeApplication through chimeApplicationMembersInjector, which was built with only
     * the log settings and logger providers and a no-op base.
     */
    @Override
    public void inject(ChimeApplication application) {
        this.chimeApplicationMembersInjector.injectMembers(application);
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
        return this.uploadHelperProvider.get();
    }

    @Override
    public OrientationDetector getPreferences() {
        return this.orientationDetectorProvider.get();
    }

    @Override
    public AppPreferences getTokenStore() {
        return this.appPreferencesProvider.get();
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
        // Returns the ShakeDetector that the field named eventBusProvider supplies.
        return this.eventBusProvider.get();
    }

    @Override
    public void inject(WebViewActivity activity) {
        // The activity passes through webViewActivityMembersInjector to moduleInjector, which was
        // built around presenterInjector, so one call covers all three levels.
        this.webViewActivityMembersInjector.injectMembers(activity);
    }

    /**
     * Holds the parent component until build; build may be called more than once, and each call
     * creates a separate component over the same parent.
     */
    public static final class WebViewComponentBuilder {
        /**
         * Required before build; set only through appComponent(...), which rejects null.
         */
        private ChimeActivityWithConnection.ActivityComponent appComponent;

        private WebViewActivity.WebViewActivityModule module;

        private WebViewComponentBuilder() {
        }

        /**
         * A missing parent fails here with IllegalStateException rather than later inside a
         * provider; the module field is filled in, if absent, before that check runs.
         */
        public WebViewActivity.WebViewActivityComponent build() {
            if (module == null) {
                this.module = new WebViewActivity.WebViewActivityModule();
            }
            if (appComponent == null) {
                throw new IllegalStateException("component must be set");
            }
            return new WebViewComponentImpl(this);
        }

        /**
         * Returns this builder for chaining; a later call replaces the stored parent, which
         * affects only components built afterwards, because each factory copies the parent when it
         * is constructed.
         */
        public WebViewComponentBuilder appComponent(ChimeActivityWithConnection.ActivityComponent appComponent) {
            if (appComponent == null) {
                throw new NullPointerException("component");
            }
            this.appComponent = appComponent;
            return this;
        }
    }
}
