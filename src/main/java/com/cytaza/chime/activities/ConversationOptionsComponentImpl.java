/*
 * Builds the dependency graph for the conversation options screen by forwarding every binding to a
 * parent ChimeActivityWithConnection.ActivityComponent that the builder must supply. initialize()
 * wraps each parent getter in a small Factory, and each interface method simply calls its
 * Factory's get(). After the Factories, initialize() links three MembersInjectors into a chain so
 * that inject(ConversationOptionsActivity) fills the inherited activity members.
 * inject(ChimeApplication) uses a separate injector fed by the log settings and logger bindings.
 * Nothing is cached in this class, so every lookup reaches the parent again and fails with
 * NullPointerException if the parent returns null.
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

/**
 * Component for {@link ConversationOptionsActivity}; every binding is taken from the parent
 * activity component, which must not return null.
 */
public final class ConversationOptionsComponentImpl
    implements ConversationOptionsActivity.ConversationOptionsComponent {
  /**
   * Each Provider field wraps exactly one parent getter. initialize() assigns it once and nothing
   * reassigns it later. It is read by the interface method that returns the same type, and some of
   * these fields are also passed into the member injectors.
   */
  private Provider<Activity> activityProvider;
  private Provider<Context> contextProvider;
  private Provider<Logger2> loggerProvider;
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
  /**
   * retrofitProvider backs serviceRetrofit(), retrofitProvider2 backs chatRetrofit(), and
   * retrofitProvider3 backs fileServiceRetrofit(). Since the type is the same, only these field
   * names keep the three apart.
   */
  private Provider<Retrofit> retrofitProvider;
  private Provider<Retrofit> retrofitProvider2;
  private Provider<Retrofit> retrofitProvider3;
  private Provider<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;
  private Provider<AccountManager> accountManagerProvider;
  private Provider<ContentResolver> contentResolverProvider;
  private Provider<Application> getApplicationProvider;
  private Provider<ChimeApplication> getChimeApplicationProvider;
  private Provider<MimeTypeMap> getMimeTypeMapProvider;
  private Provider<UploadHelper> uploadHelperProvider;
  private Provider<OrientationDetector> orientationDetectorProvider;
  private Provider<AppPreferences> appPreferencesProvider;
  private Provider<PresenceCache> presenceCacheProvider;
  private Provider<Handler> getMainHandlerProvider;
  private Provider<ShakeDetector> eventBusProvider;
  /**
   * These injectors form a chain. conversationOptionsActivityMembersInjector hands off to
   * chimeActivityWithConnectionMembersInjector, and that one was created with
   * baseActivityMembersInjector as its supertype injector.
   */
  private MembersInjector<ChimeActivity> baseActivityMembersInjector;
  private MembersInjector<ChimeActivityWithConnection> chimeActivityWithConnectionMembersInjector;
  private MembersInjector<ConversationOptionsActivity> conversationOptionsActivityMembersInjector;
  /**
   * Separate from the activity chain and read only by inject(ChimeApplication). It is built from
   * the log settings and logger providers.
   */
  private MembersInjector<ChimeApplication> getChimeApplicationMembersInjector;

  /**
   * This constructor is private, so it is reached only through
   * ConversationOptionsComponentBuilder.build(), which has already checked that component is set.
   * The assert runs only when assertions are enabled.
   */
  private ConversationOptionsComponentImpl(ConversationOptionsComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * A fresh builder has no component. setComponent() must be called before build(), or build()
   * throws IllegalStateException.
   */
  public static ConversationOptionsComponentBuilder builder() {
    return new ConversationOptionsComponentBuilder();
  }

  /**
   * No parent getter runs here. Each Factory only stores the parent reference, and the parent is
   * first called when someone asks for a binding. The Factories are assigned before the injectors
   * because the create() calls copy the provider fields as they stand at that moment.
   */
  private void initialize(final ConversationOptionsComponentBuilder builder) {
    this.activityProvider =
        new Factory<Activity>() {
          // Read from the builder once, when this Factory is created, so a later setComponent() on
          // the same builder does not change this binding. Every Factory below repeats this same
          // pattern against its own parent getter.
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Activity get() {
            // The parent getter is called again on each get(). Two calls return the same object
            // only if the parent itself returns the same object.
            Activity returnedActivity = component.getActivity2();
            // A null from the parent is reported here, at lookup time, not when build() runs. For
            // example, if getActivity2() on the parent returns null, then getActivity2() on this
            // component throws NullPointerException.
            if (returnedActivity == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedActivity;
          }
        };
    this.contextProvider =
        new Factory<Context>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Context get() {
            Context returnedContext = component.getContext();
            if (returnedContext == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedContext;
          }
        };
    this.loggerProvider =
        new Factory<Logger2>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Logger2 get() {
            // loggerProvider forwards to the parent's getAccountStore(), which is declared to
            // return Logger2. The same provider is passed to both the application injector and the
            // base activity injector.
            Logger2 returnedLogger2 = component.getAccountStore();
            if (returnedLogger2 == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedLogger2;
          }
        };
    this.logSettingsProvider =
        new Factory<LogSettings>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public LogSettings get() {
            // logSettingsProvider forwards to getSettingsStore(). Outside the getter of that name,
            // only the application injector reads it.
            LogSettings returnedLogSettings = component.getSettingsStore();
            if (returnedLogSettings == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedLogSettings;
          }
        };
    this.downloadCleanerProvider =
        new Factory<DownloadCleaner>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public DownloadCleaner get() {
            DownloadCleaner returnedDownloadCleaner = component.getNetworkClient();
            if (returnedDownloadCleaner == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedDownloadCleaner;
          }
        };
    this.mixpanelTrackerProvider =
        new Factory<MixpanelTracker>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public MixpanelTracker get() {
            // mixpanelTrackerProvider forwards to getImageLoader(). Besides that getter, it is the
            // one extra provider handed to the injector at the ChimeActivityWithConnection level.
            MixpanelTracker returnedMixpanelTracker = component.getImageLoader();
            if (returnedMixpanelTracker == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedMixpanelTracker;
          }
        };
    this.sharedPreferencesProvider =
        new Factory<SharedPreferences>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public SharedPreferences get() {
            SharedPreferences returnedSharedPreferences = component.getSharedPreferences2();
            if (returnedSharedPreferences == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedSharedPreferences;
          }
        };
    this.localBroadcastManagerProvider =
        new Factory<LocalBroadcastManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public LocalBroadcastManager get() {
            // getLocalBroadcastManager() is forwarded unchanged, so this component and the parent
            // hand out whatever instance the parent chooses.
            LocalBroadcastManager returnedI = component.getLocalBroadcastManager();
            if (returnedI == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedI;
          }
        };
    this.connectivityManagerProvider =
        new Factory<ConnectivityManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ConnectivityManager get() {
            ConnectivityManager returnedConnectivityManager = component.getConnectivityManager();
            if (returnedConnectivityManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedConnectivityManager;
          }
        };
    this.audioManagerProvider =
        new Factory<AudioManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public AudioManager get() {
            AudioManager returnedAudioManager = component.getAudioManager();
            if (returnedAudioManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedAudioManager;
          }
        };
    this.downloadManagerProvider =
        new Factory<DownloadManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public DownloadManager get() {
            DownloadManager returnedDownloadManager = component.getDownloadManager();
            if (returnedDownloadManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedDownloadManager;
          }
        };
    this.sensorManagerProvider =
        new Factory<SensorManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public SensorManager get() {
            // sensorManagerProvider is passed as the last argument to the base activity injector.
            // Changing the order of those create() arguments would mismatch the bindings.
            SensorManager returnedSensorManager = component.getSensorManager();
            if (returnedSensorManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedSensorManager;
          }
        };
    this.chimeServiceProvider =
        new Factory<ChimeService>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ChimeService get() {
            // chimeServiceProvider and the REST API Factories that follow differ only in which
            // parent getter they call. None of them builds a client itself.
            ChimeService returnedChimeService = component.chimeService();
            if (returnedChimeService == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedChimeService;
          }
        };
    this.roomsApiProvider =
        new Factory<RoomsApi>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public RoomsApi get() {
            RoomsApi returnedRoomsApi = component.roomsApi();
            if (returnedRoomsApi == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedRoomsApi;
          }
        };
    this.chatApiProvider =
        new Factory<ChatApi>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ChatApi get() {
            ChatApi returnedChatApi = component.chatApi();
            if (returnedChatApi == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedChatApi;
          }
        };
    this.fileServiceProvider =
        new Factory<FileService>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public FileService get() {
            FileService returnedFileService = component.fileService();
            if (returnedFileService == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedFileService;
          }
        };
    this.vidyoApiProvider =
        new Factory<VidyoApi>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public VidyoApi get() {
            VidyoApi returnedVidyoApi = component.vidyoApi();
            if (returnedVidyoApi == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedVidyoApi;
          }
        };
    this.retrofitProvider =
        new Factory<Retrofit>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Retrofit get() {
            // Trace: serviceRetrofit() calls retrofitProvider.get(), which calls the parent's
            // serviceRetrofit(). That result is returned if it is not null and throws otherwise.
            Retrofit returnedRetrofit = component.serviceRetrofit();
            if (returnedRetrofit == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedRetrofit;
          }
        };
    // Three bindings share the Retrofit type and differ only by the parent getter they call. Keep
    // each field paired with its getter (serviceRetrofit, chatRetrofit, fileServiceRetrofit), or
    // callers will silently get the wrong instance.
    this.retrofitProvider2 =
        new Factory<Retrofit>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Retrofit get() {
            Retrofit returnedRetrofit = component.chatRetrofit();
            if (returnedRetrofit == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedRetrofit;
          }
        };
    // Third Retrofit binding; it must stay tied to fileServiceRetrofit to match fileServiceRetrofit()
    // below.
    this.retrofitProvider3 =
        new Factory<Retrofit>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Retrofit get() {
            Retrofit returnedRetrofit = component.fileServiceRetrofit();
            if (returnedRetrofit == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedRetrofit;
          }
        };
    this.fileAttachmentConfigUpdaterProvider =
        new Factory<FileAttachmentConfigUpdater>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public FileAttachmentConfigUpdater get() {
            // fileAttachmentConfigUpdaterProvider forwards to the parent's getLoadingNotifier(),
            // and getLoadingNotifier() on this component reads it back.
            FileAttachmentConfigUpdater returnedFileAttachmentConfigUpdater =
                component.getLoadingNotifier();
            if (returnedFileAttachmentConfigUpdater == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedFileAttachmentConfigUpdater;
          }
        };
    this.accountManagerProvider =
        new Factory<AccountManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public AccountManager get() {
            AccountManager returnedAccountManager = component.getAccountManager();
            if (returnedAccountManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedAccountManager;
          }
        };
    this.contentResolverProvider =
        new Factory<ContentResolver>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ContentResolver get() {
            ContentResolver returnedContentResolver = component.contentResolver();
            if (returnedContentResolver == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedContentResolver;
          }
        };
    // Both providers it receives, logSettingsProvider and loggerProvider, are assigned above, so
    // neither is null here. MembersInjectors.noOp() means no members are injected for supertypes
    // of ChimeApplication before its own.
    this.getChimeApplicationMembersInjector =
        ChimeApplicationMembersInjector.create(
            MembersInjectors.noOp(),
            this.logSettingsProvider,
            this.loggerProvider);
    // Application and ChimeApplication come from two different parent getters, getApplication2()
    // and getChimeApplication(). This class does not check whether they return the same object.
    this.getApplicationProvider =
        new Factory<Application>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Application get() {
            Application returnedApplication = component.getApplication2();
            if (returnedApplication == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedApplication;
          }
        };
    this.getChimeApplicationProvider =
        new Factory<ChimeApplication>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ChimeApplication get() {
            ChimeApplication returnedChimeApplication = component.getChimeApplication();
            if (returnedChimeApplication == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedChimeApplication;
          }
        };
    this.getMimeTypeMapProvider =
        new Factory<MimeTypeMap>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public MimeTypeMap get() {
            // getMimeTypeMap() is forwarded unchanged. The null check applies here as it does for
            // every other binding.
            MimeTypeMap returnedMimeTypeMap = component.getMimeTypeMap();
            if (returnedMimeTypeMap == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedMimeTypeMap;
          }
        };
    this.uploadHelperProvider =
        new Factory<UploadHelper>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public UploadHelper get() {
            // uploadHelperProvider forwards to the parent's getRequestHelper(). getRequestHelper()
            // on this component returns it.
            UploadHelper returnedUploadHelper = component.getRequestHelper();
            if (returnedUploadHelper == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedUploadHelper;
          }
        };
    this.orientationDetectorProvider =
        new Factory<OrientationDetector>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public OrientationDetector get() {
            // orientationDetectorProvider forwards to the parent's getPreferences().
            // getPreferences() on this component returns it.
            OrientationDetector returnedOrientationDetector = component.getPreferences();
            if (returnedOrientationDetector == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedOrientationDetector;
          }
        };
    this.appPreferencesProvider =
        new Factory<AppPreferences>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public AppPreferences get() {
            // appPreferencesProvider forwards to getTokenStore(). It is also the first provider
            // passed to the base activity injector.
            AppPreferences returnedAppPreferences = component.getTokenStore();
            if (returnedAppPreferences == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedAppPreferences;
          }
        };
    this.presenceCacheProvider =
        new Factory<PresenceCache>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public PresenceCache get() {
            // presenceCacheProvider forwards to the parent's getServiceHelper().
            // getServiceHelper() on this component returns it.
            PresenceCache returnedPresenceCache = component.getServiceHelper();
            if (returnedPresenceCache == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedPresenceCache;
          }
        };
    this.getMainHandlerProvider =
        new Factory<Handler>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Handler get() {
            // getMainHandler() is forwarded as is. This class does not create or check the
            // Handler's looper.
            Handler returnedHandler = component.getMainHandler();
            if (returnedHandler == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedHandler;
          }
        };
    this.eventBusProvider =
        new Factory<ShakeDetector>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ShakeDetector get() {
            // eventBusProvider holds a ShakeDetector taken from getShakeDetector(). It is passed
            // third to the base activity injector, after the logger.
            ShakeDetector returnedSdkEventBus = component.getShakeDetector();
            if (returnedSdkEventBus == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return returnedSdkEventBus;
          }
        };
    // Built after the app preferences, logger, event bus and sensor manager providers, because
    // create() receives the field values as they stand now. Any provider assigned later would be
    // passed as null. The noOp argument means no supertype members are injected ahead of
    // ChimeActivity's own.
    this.baseActivityMembersInjector =
        BaseActivityMembersInjector.create(
            MembersInjectors.noOp(),
            this.appPreferencesProvider,
            this.loggerProvider,
            this.eventBusProvider,
            this.sensorManagerProvider);
    // The base injector is passed as the supertype injector, so injecting a
    // ChimeActivityWithConnection also injects the four ChimeActivity members. On top of those, it
    // adds the tracker from mixpanelTrackerProvider.
    this.chimeActivityWithConnectionMembersInjector =
        ActivityMembersInjector.create(
            this.baseActivityMembersInjector, this.mixpanelTrackerProvider);
    // ConversationOptionsActivity adds no injected members here. Injection is handed to the
    // supertype injector, and the compiler accepts this only because ConversationOptionsActivity
    // is a subtype of ChimeActivityWithConnection.
    this.conversationOptionsActivityMembersInjector =
        MembersInjectors.delegatingTo(this.chimeActivityWithConnectionMembersInjector);
  }

  @Override
  public Application getApplication2() {
    // Every getter from here on goes through its Factory. It therefore calls the parent getter on
    // each call and throws NullPointerException instead of returning null.
    return getApplicationProvider.get();
  }

  @Override
  public Activity getActivity2() {
    return activityProvider.get();
  }

  @Override
  public Context getContext() {
    return contextProvider.get();
  }

  @Override
  public Logger2 getAccountStore() {
    // Returns the Logger2 from the parent's getAccountStore(), through loggerProvider.
    return loggerProvider.get();
  }

  @Override
  public LogSettings getSettingsStore() {
    return logSettingsProvider.get();
  }

  @Override
  public DownloadCleaner getNetworkClient() {
    return downloadCleanerProvider.get();
  }

  @Override
  public MixpanelTracker getImageLoader() {
    // Returns the tracker from the parent's getImageLoader(). This is the same binding that the
    // activity injector uses.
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
    // A new parent call is made each time. Callers that need a stable reference should keep the
    // returned object rather than assume this method caches it.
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

  @Override
  public Retrofit serviceRetrofit() {
    // The first of the three Retrofit getters, backed by retrofitProvider.
    return retrofitProvider.get();
  }

  @Override
  public Retrofit chatRetrofit() {
    return retrofitProvider2.get();
  }

  @Override
  public Retrofit fileServiceRetrofit() {
    return retrofitProvider3.get();
  }

  @Override
  public FileAttachmentConfigUpdater getLoadingNotifier() {
    // Returns the FileAttachmentConfigUpdater supplied by the parent's getLoadingNotifier().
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

  @Override
  public void inject(ChimeApplication application) {
    // Fills the ChimeApplication's injected members from logSettingsProvider and loggerProvider. A
    // null from either parent getter throws during this call.
    getChimeApplicationMembersInjector.injectMembers(application);
  }

  @Override
  public ChimeApplication getChimeApplication() {
    // Unlike getApplication2(), this returns the parent's getChimeApplication() result, typed as
    // ChimeApplication.
    return getChimeApplicationProvider.get();
  }

  @Override
  public MimeTypeMap getMimeTypeMap() {
    return getMimeTypeMapProvider.get();
  }

  @Override
  public UploadHelper getRequestHelper() {
    // Returns the UploadHelper obtained from the parent's getRequestHelper().
    return uploadHelperProvider.get();
  }

  @Override
  public OrientationDetector getPreferences() {
    // Returns the OrientationDetector obtained from the parent's getPreferences().
    return orientationDetectorProvider.get();
  }

  @Override
  public AppPreferences getTokenStore() {
    // Returns the AppPreferences from the parent's getTokenStore(). This is the same binding
    // injected into ChimeActivity members.
    return appPreferencesProvider.get();
  }

  @Override
  public PresenceCache getServiceHelper() {
    // Returns the PresenceCache obtained from the parent's getServiceHelper().
    return presenceCacheProvider.get();
  }

  @Override
  public Handler getMainHandler() {
    return getMainHandlerProvider.get();
  }

  @Override
  public ShakeDetector getShakeDetector() {
    // Returns the ShakeDetector held by eventBusProvider. The same provider supplies the activity
    // injector.
    return eventBusProvider.get();
  }

  /**
   * Runs the chain built in initialize(): the ChimeActivity members (app preferences, logger, event
   * bus, sensor manager) and the tracker. All of these values come from the parent component; a
   * null from any of them throws here.
   */
  @Override
  public void inject(ConversationOptionsActivity conversationOptionsActivity) {
    conversationOptionsActivityMembersInjector.injectMembers(conversationOptionsActivity);
  }

  /**
   * Collects the inputs for ConversationOptionsComponentImpl. Only component is required; build()
   * fills in a default for the other field when it is absent.
   */
  public static final class ConversationOptionsComponentBuilder {
    private ConversationOptionsActivity.ConversationOptionsComponentBuilder
        conversationOptionsModule;

    /**
     * Stays null until setComponent() is called. Every Factory copies this reference during
     * initialize().
     */
    private ChimeActivityWithConnection.ActivityComponent component;

    private ConversationOptionsComponentBuilder() {
    }

    /**
     * Each call creates a new component over the current parent. Calling it twice gives two
     * independent components that forward to the same parent.
     */
    public ConversationOptionsActivity.ConversationOptionsComponent build() {
      if (conversationOptionsModule == null) {
         this.conversationOptionsModule = new ConversationOptionsActivity.ConversationOptionsComponentBuilder();
      }
      // setComponent() already rejects null, so this check fires only when setComponent() was
      // never called before build().
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new ConversationOptionsComponentImpl(this);
    }

    /**
     * Fails fast with NullPointerException("component") when given null. A second call replaces
     * the stored parent, and it returns this so calls can be chained before build().
     */
    public ConversationOptionsComponentBuilder setComponent(
        ChimeActivityWithConnection.ActivityComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
