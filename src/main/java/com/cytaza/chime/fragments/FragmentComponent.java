/*
 * Exposes objects owned by a parent MainActivity.MainActivityInjector through the
 * RoomListComponent interface, and builds member injectors for the application, MainActivity and
 * two fragment subcomponents. Callers use builder(), set both a module and the parent component,
 * then call build(). The constructor runs initialize once: each parent getter is wrapped in a
 * Factory that rejects null, and MembersInjector chains are then assembled from those factories.
 * The getters and inject methods only read these fields, and the nested MyGroups and PublicGroups
 * components reuse the outer providers instead of wrapping the parent again. Nothing is cached
 * here, so every get() asks the parent again.
 */
package com.cytaza.chime.fragments;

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
import com.cytaza.chime.activities.ActivityMembersInjector;
import com.cytaza.chime.activities.BaseActivityMembersInjector;
import com.cytaza.chime.activities.ChimeActivity;
import com.cytaza.chime.activities.ChimeActivityWithConnection;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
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
import com.cytaza.chime.utils.RoomViewTracker;
import com.cytaza.chime.utils.RoomViewTrackerFactory;
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Each overridden getter forwards to one provider field, and each inject method forwards to one
 * MembersInjector field. Every field is assigned exactly once, inside initialize, so the fields
 * are only usable after the constructor returns.
 */
public final class FragmentComponent implements RoomListFragment.RoomListComponent {
  /**
   * Supplies getActivity2 and nothing else in this class. It delegates to the parent's
   * getActivity2 on every call.
   */
  private Provider<Activity> activityProvider;

  /**
   * Read by getContext and also by the PublicGroups subcomponent, which passes it to
   * RoomViewTrackerFactory.
   */
  private Provider<Context> contextProvider;

  /**
   * The most shared provider here. It feeds getAccountStore, both ChimeApplication injectors, both
   * ChimeActivity injectors and the RoomListFragment injectors of both subcomponents. If the
   * parent's getAccountStore changes, all of these see the change.
   */
  private Provider<Logger2> loggerProvider;

  /**
   * Used by getSettingsStore and by the ChimeApplication injectors, together with loggerProvider.
   */
  private Provider<LogSettings> logSettingsProvider;

  private Provider<DownloadCleaner> downloadCleanerProvider;

  /**
   * Feeds getImageLoader, the ChimeActivityWithConnection injectors and the RoomViewTracker
   * factory in PublicGroupsComponentImpl.
   */
  private Provider<MixpanelTracker> mixpanelTrackerProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<android.support.v4.content.LocalBroadcastManager> localBroadcastProvider;

  private Provider<ConnectivityManager> connectivityManagerProvider;

  private Provider<AudioManager> audioManagerProvider;

  private Provider<DownloadManager> downloadManagerProvider;

  /**
   * Besides getSensorManager, this is the fourth argument to BaseActivityMembersInjector.create.
   * Changing which provider fills that slot changes what ChimeActivity receives.
   */
  private Provider<SensorManager> sensorManagerProvider;

  /**
   * Read by chimeService() and injected into PublicGroupsFragment through publicGroupsInjector.
   */
  private Provider<ChimeService> chimeServiceProvider;

  private Provider<RoomsApi> roomsApiProvider;

  private Provider<ChatApi> chatApiProvider;

  private Provider<FileService> fileServiceProvider;

  private Provider<VidyoApi> vidyoApiProvider;

  /**
   * The three Retrofit providers share one type and differ only by field. This one backs
   * chatRetrofit(), the second backs fileServiceRetrofit() and the third backs serviceRetrofit().
   * Keep that mapping when reordering, because swapping them still compiles.
   */
  private Provider<Retrofit> retrofitProvider;

  private Provider<Retrofit> secondRetrofitProvider;

  private Provider<Retrofit> thirdRetrofitProvider;

  private Provider<FileAttachmentConfigUpdater> authUtilsProvider;

  private Provider<AccountManager> accountManagerProvider;

  private Provider<ContentResolver> contentResolverProvider;

  /**
   * Fills ChimeApplication from logSettingsProvider and loggerProvider. It is used only by
   * inject(ChimeApplication).
   */
  private MembersInjector<ChimeApplication> applicationInjector;

  private Provider<Application> applicationProvider;

  private Provider<ChimeApplication> chimeApplicationProvider;

  private Provider<MimeTypeMap> mimeTypeMapProvider;

  private Provider<UploadHelper> sdkProvider;

  private Provider<OrientationDetector> utilsProvider;

  /**
   * Used by getTokenStore and as the first dependency of every BaseActivityMembersInjector built
   * in this file.
   */
  private Provider<AppPreferences> appPreferencesProvider;

  private Provider<PresenceCache> helperProvider;

  private Provider<Handler> handlerProvider;

  /**
   * Holds a ShakeDetector despite its name. It backs getShakeDetector and the third argument of
   * BaseActivityMembersInjector.create.
   */
  private Provider<ShakeDetector> busProvider;

  /**
   * The three injectors below form one chain: the ChimeActivity members, then a layer adding the
   * tracker for ChimeActivityWithConnection, then a MainActivity injector that only delegates to
   * that layer.
   */
  private MembersInjector<ChimeActivity> chimeActivityInjector;

  private MembersInjector<ChimeActivityWithConnection> chimeFragmentInjector;

  private MembersInjector<MainActivity> mainActivityInjector;

  /**
   * Reached only from Builder.build, which has already rejected a missing module or parent. The
   * assert is checked only when the JVM runs with assertions enabled.
   */
  private FragmentComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a fresh, empty Builder. Both module and component must be set on it before build()
   * succeeds.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters in this method. Each MembersInjector.create call captures the provider
   * references as they are at that moment, so every Factory must be assigned before any injector
   * that uses it. Moving the injector block above the factories would hand them null providers.
   */
  private void initialize(final Builder builder) {

    // The parent reference is copied from the builder into a final field when this Factory is
    // constructed. Calling component() again on the same Builder later does not redirect this
    // component.
    this.activityProvider = new Factory<Activity>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

      @Override
      public Activity get() {
        return provide();
      }

      public Activity provide() {
        // The parent is asked on every get(). A null result only surfaces here, at first use, as a
        // NullPointerException with a fixed message, not when build() runs.
        Activity activity2 = component.getActivity2();
        if (activity2 == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return activity2;
      }
    };

    // Same pattern as above: the parent getter is called each time, with no caching, and null is
    // turned into a NullPointerException.
    this.contextProvider = new Factory<Context>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps the parent's getAccountStore, which returns a Logger2. The local variable keeps the
    // parent getter's name.
    this.loggerProvider = new Factory<Logger2>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getSettingsStore. Because applicationInjector captures this Factory, any
    // ChimeApplication injection calls through to the parent at injection time.
    this.logSettingsProvider = new Factory<LogSettings>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getNetworkClient, whose declared type is DownloadCleaner. Nothing else in this class
    // reads this provider.
    this.downloadCleanerProvider = new Factory<DownloadCleaner>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getImageLoader, typed as MixpanelTracker. Three injectors depend on it, so a null here
    // fails injection of ChimeActivityWithConnection, MainActivity and PublicGroupsFragment.
    this.mixpanelTrackerProvider = new Factory<MixpanelTracker>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getSharedPreferences2. It is exposed only through the matching getter.
    this.sharedPreferencesProvider = new Factory<SharedPreferences>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

      @Override
      public SharedPreferences get() {
        return provide();
      }

      public SharedPreferences provide() {
        SharedPreferences sharedPreferences2 = component.getSharedPreferences2();
        if (sharedPreferences2 == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return sharedPreferences2;
      }
    };

    // The support-library LocalBroadcastManager is written with its full name because it is not
    // imported.
    this.localBroadcastProvider = new Factory<android.support.v4.content.LocalBroadcastManager>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

      @Override
      public android.support.v4.content.LocalBroadcastManager get() {
        return provide();
      }

      public android.support.v4.content.LocalBroadcastManager provide() {
        android.support.v4.content.LocalBroadcastManager localBroadcastManager = component.getLocalBroadcastManager();
        if (localBroadcastManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return localBroadcastManager;
      }
    };

    // Wraps the parent's ConnectivityManager without change, checking only for null.
    this.connectivityManagerProvider = new Factory<ConnectivityManager>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getAudioManager, with the same null check and no caching.
    this.audioManagerProvider = new Factory<AudioManager>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getDownloadManager. The returned manager is whatever instance the parent gives on each
    // call.
    this.downloadManagerProvider = new Factory<DownloadManager>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getSensorManager. Its result also reaches ChimeActivity through chimeActivityInjector.
    this.sensorManagerProvider = new Factory<SensorManager>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps chimeService(). Its result reaches PublicGroupsFragment on each inject call.
    this.chimeServiceProvider = new Factory<ChimeService>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

      @Override
      public ChimeService get() {
        return provide();
      }

      public ChimeService provide() {
        ChimeService retryHandler = component.chimeService();
        if (retryHandler == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retryHandler;
      }
    };

    // Wraps roomsApi(), exposed only through the matching getter.
    this.roomsApiProvider = new Factory<RoomsApi>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

      @Override
      public RoomsApi get() {
        return provide();
      }

      public RoomsApi provide() {
        RoomsApi serviceApi = component.roomsApi();
        if (serviceApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return serviceApi;
      }
    };

    // Wraps chatApi(), whose result is a ChatApi, the counterpart of vidyoApi() below.
    this.chatApiProvider = new Factory<ChatApi>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

      @Override
      public ChatApi get() {
        return provide();
      }

      public ChatApi provide() {
        ChatApi conversationApi = component.chatApi();
        if (conversationApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return conversationApi;
      }
    };

    // Wraps fileService(), typed FileService.
    this.fileServiceProvider = new Factory<FileService>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

      @Override
      public FileService get() {
        return provide();
      }

      public FileService provide() {
        FileService fileServiceApi = component.fileService();
        if (fileServiceApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return fileServiceApi;
      }
    };

    // Wraps the parent's vidyoApi().
    this.vidyoApiProvider = new Factory<VidyoApi>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

      @Override
      public VidyoApi get() {
        return provide();
      }

      public VidyoApi provide() {
        // The parent's vidyoApi() returns a VidyoApi, and chatApi() (used above) returns a ChatApi.
        // Keep this pairing when rewiring, because both types come from the same package and are
        // easy to swap.
        VidyoApi chatApi = component.vidyoApi();
        if (chatApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chatApi;
      }
    };

    // Backs chatRetrofit(). The other two Retrofit factories below differ only in the parent
    // method they call.
    this.retrofitProvider = new Factory<Retrofit>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Backs fileServiceRetrofit() through the parent's method of the same name.
    this.secondRetrofitProvider = new Factory<Retrofit>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Backs serviceRetrofit(). Keep it separate from the two Retrofit factories above.
    this.thirdRetrofitProvider = new Factory<Retrofit>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getLoadingNotifier, whose declared type is FileAttachmentConfigUpdater. The field name
    // does not match either of these.
    this.authUtilsProvider = new Factory<FileAttachmentConfigUpdater>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps the parent's AccountManager with a null check.
    this.accountManagerProvider = new Factory<AccountManager>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps contentResolver().
    this.contentResolverProvider = new Factory<ContentResolver>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // The no-op injector means no supertype members are filled before the ChimeApplication
    // members. This line runs after the logger and log-settings factories exist, so it captures
    // non-null providers.
    this.applicationInjector =
        ChimeApplicationMembersInjector.create(
            MembersInjectors.noOp(),
            logSettingsProvider,
            loggerProvider);

    // Wraps getApplication2.
    this.applicationProvider = new Factory<Application>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

      @Override
      public Application get() {
        return provide();
      }

      public Application provide() {
        Application application2 = component.getApplication2();
        if (application2 == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return application2;
      }
    };

    // Wraps getChimeApplication. It is separate from applicationProvider above even though both
    // come from the same parent.
    this.chimeApplicationProvider = new Factory<ChimeApplication>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getMimeTypeMap.
    this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getRequestHelper, whose declared type is UploadHelper.
    this.sdkProvider = new Factory<UploadHelper>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getPreferences, whose declared type is OrientationDetector.
    this.utilsProvider = new Factory<OrientationDetector>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getTokenStore, typed AppPreferences. It must exist before chimeActivityInjector below
    // captures it.
    this.appPreferencesProvider = new Factory<AppPreferences>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getServiceHelper, typed PresenceCache.
    this.helperProvider = new Factory<PresenceCache>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getMainHandler. It is exposed only through the matching getter.
    this.handlerProvider = new Factory<Handler>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // Wraps getShakeDetector. This is the last Factory built, and the injector assembly below
    // relies on it.
    this.busProvider = new Factory<ShakeDetector>() {
      private final MainActivity.MainActivityInjector component = builder.componentInstance;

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

    // The base of the activity chain: a no-op supertype, then app preferences, logger, shake
    // detector and sensor manager. The argument order must match what
    // BaseActivityMembersInjector.create expects, because a swap between providers of different
    // types would not compile but a reorder of same-typed ones would.
    this.chimeActivityInjector =
        BaseActivityMembersInjector.create(
            MembersInjectors.noOp(),
            appPreferencesProvider,
            loggerProvider,
            busProvider,
            sensorManagerProvider);

    // Layers the tracker on top of the ChimeActivity injector, so a ChimeActivityWithConnection
    // receives both sets of members.
    this.chimeFragmentInjector =
        ActivityMembersInjector.create(chimeActivityInjector, mixpanelTrackerProvider);

    // MainActivity adds no members of its own here, so its injector only delegates to the
    // ChimeActivityWithConnection layer.
    this.mainActivityInjector =
        MembersInjectors.delegatingTo(chimeFragmentInjector);
  }

  /**
   * Each getter below returns a fresh call into the parent. Two calls return the same object only
   * if the parent does.
   */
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
    return mixpanelTrackerProvider.get();
  }

  @Override
  public SharedPreferences getSharedPreferences2() {
    return sharedPreferencesProvider.get();
  }

  @Override
  public android.support.v4.content.LocalBroadcastManager getLocalBroadcastManager() {
    return localBroadcastProvider.get();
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

  @Override
  public Retrofit chatRetrofit() {
    return retrofitProvider.get();
  }

  @Override
  public Retrofit fileServiceRetrofit() {
    return secondRetrofitProvider.get();
  }

  @Override
  public Retrofit serviceRetrofit() {
    return thirdRetrofitProvider.get();
  }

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
   * Fills a ChimeApplication through applicationInjector. The parent is consulted during this
   * call, not when the component was built.
   */
  @Override
  public void inject(ChimeApplication chimeApplication) {
    applicationInjector.injectMembers(chimeApplication);
  }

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
    return sdkProvider.get();
  }

  @Override
  public OrientationDetector getPreferences() {
    return utilsProvider.get();
  }

  @Override
  public AppPreferences getTokenStore() {
    return appPreferencesProvider.get();
  }

  @Override
  public PresenceCache getServiceHelper() {
    return helperProvider.get();
  }

  @Override
  public Handler getMainHandler() {
    return handlerProvider.get();
  }

  @Override
  public ShakeDetector getShakeDetector() {
    return busProvider.get();
  }

  /**
   * Runs the three-level chain assembled in initialize. Any parent getter that returns null makes
   * this call throw NullPointerException partway through.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityInjector.injectMembers(mainActivity);
  }

  /**
   * Builds a new subcomponent on every call, with its own injector objects. Callers that need one
   * shared instance must keep the returned object themselves.
   */
  @Override
  public MyGroupsFragment.MyGroupsComponent getMyGroupsComponent() {
    return new MyGroupsComponentImpl();
  }

  /**
   * An inner, non-static class, so its injectors read the enclosing component's provider fields
   * instead of wrapping the parent again.
   */
  private final class MyGroupsComponentImpl implements MyGroupsFragment.MyGroupsComponent {
    private MembersInjector<RoomListFragment> mainModuleProvider;

    private MembersInjector<MyGroupsFragment> myGroupsInjector;

    private MembersInjector<ChimeApplication> chimeApplicationInjector;

    private MembersInjector<ChimeActivity> activityInjector;

    private MembersInjector<ChimeActivityWithConnection> fragmentInjector;

    private MembersInjector<MainActivity> mainActivityInjector;

    private final MyGroupsFragment.MyGroupsModule builder = new MyGroupsFragment.MyGroupsModule();

    private MyGroupsComponentImpl() {

      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {

      // Fills the RoomListFragment-level members from the outer logger provider, with nothing
      // injected above that level.
      this.mainModuleProvider =
          RoomListFragmentMembersInjector.create(
              MembersInjectors.noOp(),
              loggerProvider);

      // MyGroupsFragment gets exactly the RoomListFragment members, because this injector only
      // delegates.
      this.myGroupsInjector = MembersInjectors.delegatingTo(mainModuleProvider);

      this.chimeApplicationInjector =
          ChimeApplicationMembersInjector.create(
              MembersInjectors.noOp(),
              logSettingsProvider,
              loggerProvider);

      this.activityInjector =
          BaseActivityMembersInjector.create(
              MembersInjectors.noOp(),
              appPreferencesProvider,
              loggerProvider,
              busProvider,
              sensorManagerProvider);

      this.fragmentInjector =
          ActivityMembersInjector.create(activityInjector, mixpanelTrackerProvider);

      this.mainActivityInjector =
          MembersInjectors.delegatingTo(fragmentInjector);
    }

    /**
     * The sole entry point of this subcomponent. It fills the fragment through the
     * RoomListFragment-level injector.
     */
    @Override
    public void injectMyGroups(MyGroupsFragment myGroupsFragment) {
      myGroupsInjector.injectMembers(myGroupsFragment);
    }
  }

  /**
   * Returns a PublicGroups subcomponent despite the method name. A new instance is built on each
   * call.
   */
  @Override
  public PublicGroupsFragment.PublicGroupsComponent getRoomInfoComponent() {
    return new PublicGroupsComponentImpl();
  }

  /**
   * Like MyGroupsComponentImpl, but this one also supplies a RoomViewTracker and the ChimeService
   * to its fragment.
   */
  private final class PublicGroupsComponentImpl implements PublicGroupsFragment.PublicGroupsComponent {
    private MembersInjector<RoomListFragment> mainModuleProvider;

    private Provider<RoomViewTracker> threadUtilsProvider;

    private MembersInjector<PublicGroupsFragment> publicGroupsInjector;

    private MembersInjector<ChimeApplication> chimeApplicationInjector;

    private MembersInjector<ChimeActivity> activityInjector;

    private MembersInjector<ChimeActivityWithConnection> fragmentInjector;

    private MembersInjector<MainActivity> mainActivityInjector;

    private final PublicGroupsFragment.PublicGroupsModule builder = new PublicGroupsFragment.PublicGroupsModule();

    private PublicGroupsComponentImpl() {

      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {

      // The RoomListFragment-level injector is built first because publicGroupsInjector below
      // takes it as its supertype injector.
      this.mainModuleProvider =
          RoomListFragmentMembersInjector.create(
              MembersInjectors.noOp(),
              loggerProvider);

      // The tracker provider is built from the outer context and tracker providers, so it depends
      // on the parent returning both non-null.
      this.threadUtilsProvider =
          RoomViewTrackerFactory.create(contextProvider, mixpanelTrackerProvider);

      // Fills the RoomListFragment members through mainModuleProvider, then the ChimeService and
      // RoomViewTracker for PublicGroupsFragment.
      this.publicGroupsInjector =
          PublicGroupsFragmentMembersInjector.create(
              mainModuleProvider,
              chimeServiceProvider,
              threadUtilsProvider);

      this.chimeApplicationInjector =
          ChimeApplicationMembersInjector.create(
              MembersInjectors.noOp(),
              logSettingsProvider,
              loggerProvider);

      this.activityInjector =
          BaseActivityMembersInjector.create(
              MembersInjectors.noOp(),
              appPreferencesProvider,
              loggerProvider,
              busProvider,
              sensorManagerProvider);

      this.fragmentInjector =
          ActivityMembersInjector.create(activityInjector, mixpanelTrackerProvider);

      this.mainActivityInjector =
          MembersInjectors.delegatingTo(fragmentInjector);
    }

    /**
     * Fills a PublicGroupsFragment, asking the parent for each dependency at this moment.
     */
    @Override
    public void inject(PublicGroupsFragment publicGroupsFragment) {
      publicGroupsInjector.injectMembers(publicGroupsFragment);
    }
  }

  /**
   * Collects the two inputs that build() requires. Setters reject null straight away, and build()
   * rejects any input that was never set.
   */
  public static final class Builder {
    private RoomListFragment.FragmentModule moduleInstance;

    /**
     * Each Factory copies this reference when initialize runs. Later calls to component() affect
     * only components built after that call.
     */
    private MainActivity.MainActivityInjector componentInstance;

    private Builder() {
    }

    /**
     * Checks the module first, so a Builder with neither input fails with "module must be set".
     * Each call returns a new FragmentComponent.
     */
    public RoomListFragment.RoomListComponent build() {
      if (moduleInstance == null) {
        throw new IllegalStateException("module must be set");
      }
      if (componentInstance == null) {
        throw new IllegalStateException("component must be set");
      }
      return new FragmentComponent(this);
    }

    /**
     * Throws NullPointerException for null instead of storing it. A later call replaces the
     * earlier module.
     */
    public Builder module(RoomListFragment.FragmentModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.moduleInstance = module;
      return this;
    }

    /**
     * Throws NullPointerException for null. The stored parent supplies every object this component
     * returns.
     */
    public Builder component(MainActivity.MainActivityInjector component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.componentInstance = component;
      return this;
    }
  }
}
