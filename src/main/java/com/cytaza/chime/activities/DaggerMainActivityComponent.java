/*
 * Supplies every binding of MainActivity.MainActivityInjector by forwarding it to a parent
 * ChimeActivityWithConnection.ActivityComponent that is passed in through the Builder. The private
 * constructor runs initialize once. initialize wraps each parent accessor in a Factory whose get()
 * calls the parent again on every request and turns a null result into a NullPointerException. No
 * value is stored here, so how long an instance lives is decided by the parent alone. initialize
 * then builds members injectors from those factories: one for ChimeApplication, and a
 * ChimeActivity injector wrapped by a ChimeActivityWithConnection injector that MainActivity
 * delegates to. Callers must call builder(), then component(...), then build() before any getter
 * or inject call.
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
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * All state is the provider and injector fields assigned in initialize. After construction these
 * fields are only read, so one instance can serve any number of getter and inject calls, as far as
 * the parent component can serve them.
 */
public final class DaggerMainActivityComponent implements MainActivity.MainActivityInjector {
  /**
   * Used by inject(ChimeApplication). It is built from logSettingsProvider and loggerProvider, so
   * it must be created after both of those fields are assigned.
   */
  private MembersInjector<ChimeApplication> chimeApplicationMembersInjector;
  private Provider<Application> applicationProvider;
  private Provider<ChimeApplication> chimeApplicationProvider;
  private Provider<MimeTypeMap> mimeTypeMapProvider;
  private Provider<UploadHelper> uploadHelperProvider;
  private Provider<OrientationDetector> orientationDetectorProvider;
  private Provider<AppPreferences> appPreferencesProvider;
  private Provider<PresenceCache> presenceCacheProvider;
  private Provider<Handler> handlerProvider;
  /**
   * Factory for the ShakeDetector returned by the parent's getShakeDetector. Besides backing
   * getShakeDetector, it is one of the four providers handed to the ChimeActivity injector.
   */
  private Provider<ShakeDetector> busProvider;
  /**
   * Holds a MembersInjector for ChimeActivity made by BaseActivityMembersInjector. It is passed as
   * the supertype injector into mainActivityModuleProvider.
   */
  private MembersInjector<ChimeActivity> mainActivitySubcomponentBuilderProvider;
  /**
   * MembersInjector for ChimeActivityWithConnection, built from the ChimeActivity injector plus
   * mixpanelTrackerProvider. MainActivity injection reaches the ChimeActivity fields only through
   * this object.
   */
  private MembersInjector<ChimeActivityWithConnection> mainActivityModuleProvider;
  /**
   * Used by inject(MainActivity). It passes the activity straight to mainActivityModuleProvider,
   * so a MainActivity receives exactly the ChimeActivityWithConnection and ChimeActivity fields.
   */
  private MembersInjector<MainActivity> mainActivityMembersInjector;
  private Provider<Activity> activityProvider;
  private Provider<Context> contextProvider;
  /**
   * Factory over the parent's getAccountStore, which yields a Logger2. It is shared by the
   * ChimeApplication injector, the ChimeActivity injector and the getAccountStore getter.
   */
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
  private Provider<Retrofit> retrofitProvider;
  private Provider<Retrofit> retrofitSecondaryProvider;
  private Provider<Retrofit> retrofitTertiaryProvider;
  private Provider<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;
  private Provider<AccountManager> accountManagerProvider;
  private Provider<ContentResolver> contentResolverProvider;

  /**
   * Only Builder.build calls this constructor, and build has already thrown if component is null,
   * so the assert repeats that check. The assert is evaluated only when Java assertions are
   * enabled. initialize then assigns every field before the instance is returned to anyone.
   */
  private DaggerMainActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point for callers. The returned Builder must receive a non-null parent component before
   * build() succeeds.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns each field exactly once, and the order matters for the injector chain at the end. Each
   * create call receives the current value of every provider field it is given, so those fields
   * must already be assigned above it. The three activity injectors must be built in the order
   * ChimeActivity, ChimeActivityWithConnection, MainActivity, because each one takes the previous
   * one.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Every Factory in this method follows the pattern shown here: copy the parent once, then on
    // get() call one parent method, reject null and return the value. Only the parent method
    // called and the result type differ.
    this.activityProvider =
        new Factory<Activity>() {
          // The parent is copied into a final field when the Factory is created. Calling
          // Builder.component again after build() therefore does not change which parent this
          // instance forwards to.
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Activity get() {
            // Nothing is cached here. Two calls to getActivity2 on this component make two calls
            // on the parent, and whether they return the same Activity depends only on the parent.
            Activity activity = component.getActivity2();
            // A null from the parent surfaces here, at request time, not during build(). Whoever
            // called get(), whether a getter or an injector, receives the NullPointerException.
            if (activity == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return activity;
          }
        };

    // Same forwarding as activityProvider, but for the parent's getContext. The Context and
    // Activity come from two separate parent methods and are never derived from each other here.
    this.contextProvider =
        new Factory<Context>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Context get() {
            Context context = component.getContext();
            if (context == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return context;
          }
        };

    this.loggerProvider =
        new Factory<Logger2>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Logger2 get() {
            // On the parent, the method named getAccountStore is the one that yields Logger2.
            // loggerProvider therefore stands for that method, and both members injectors below
            // read from it.
            Logger2 logger = component.getAccountStore();
            if (logger == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return logger;
          }
        };

    this.logSettingsProvider =
        new Factory<LogSettings>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public LogSettings get() {
            // Forwards getSettingsStore, whose type is LogSettings. Of the injectors, only the
            // ChimeApplication one takes this provider.
            LogSettings logSettings = component.getSettingsStore();
            if (logSettings == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return logSettings;
          }
        };

    this.downloadCleanerProvider =
        new Factory<DownloadCleaner>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public DownloadCleaner get() {
            // Forwards the parent's getNetworkClient, whose type is DownloadCleaner. No injector
            // in this component takes this provider, so it is reachable only through
            // getNetworkClient.
            DownloadCleaner downloadCleaner = component.getNetworkClient();
            if (downloadCleaner == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return downloadCleaner;
          }
        };

    this.mixpanelTrackerProvider =
        new Factory<MixpanelTracker>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public MixpanelTracker get() {
            // Forwards getImageLoader, which yields a MixpanelTracker. This provider is also the
            // added argument of the ChimeActivityWithConnection injector.
            MixpanelTracker mixpanelTracker = component.getImageLoader();
            if (mixpanelTracker == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return mixpanelTracker;
          }
        };

    this.sharedPreferencesProvider =
        new Factory<SharedPreferences>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public SharedPreferences get() {
            SharedPreferences sharedPreferences = component.getSharedPreferences2();
            if (sharedPreferences == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return sharedPreferences;
          }
        };

    this.localBroadcastManagerProvider =
        new Factory<LocalBroadcastManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public LocalBroadcastManager get() {
            LocalBroadcastManager localBroadcastManager = component.getLocalBroadcastManager();
            if (localBroadcastManager == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return localBroadcastManager;
          }
        };

    this.connectivityManagerProvider =
        new Factory<ConnectivityManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ConnectivityManager get() {
            ConnectivityManager connectivityManager = component.getConnectivityManager();
            if (connectivityManager == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return connectivityManager;
          }
        };

    this.audioManagerProvider =
        new Factory<AudioManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public AudioManager get() {
            AudioManager audioManager = component.getAudioManager();
            if (audioManager == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return audioManager;
          }
        };

    this.downloadManagerProvider =
        new Factory<DownloadManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public DownloadManager get() {
            DownloadManager downloadManager = component.getDownloadManager();
            if (downloadManager == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return downloadManager;
          }
        };

    this.sensorManagerProvider =
        new Factory<SensorManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public SensorManager get() {
            // Forwards getSensorManager. Besides backing the getter, this provider is the last
            // argument of the ChimeActivity injector.
            SensorManager sensorManager = component.getSensorManager();
            if (sensorManager == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return sensorManager;
          }
        };

    this.chimeServiceProvider =
        new Factory<ChimeService>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ChimeService get() {
            // The REST-facing values (ChimeService, RoomsApi, ChatApi, FileService, VidyoApi) are
            // each forwarded separately. None of them is built from the Retrofit factories below
            // within this component.
            ChimeService chimeService = component.chimeService();
            if (chimeService == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return chimeService;
          }
        };

    this.roomsApiProvider =
        new Factory<RoomsApi>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public RoomsApi get() {
            RoomsApi roomsApi = component.roomsApi();
            if (roomsApi == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return roomsApi;
          }
        };

    this.chatApiProvider =
        new Factory<ChatApi>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ChatApi get() {
            ChatApi chatApi = component.chatApi();
            if (chatApi == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return chatApi;
          }
        };

    this.fileServiceProvider =
        new Factory<FileService>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public FileService get() {
            FileService fileService = component.fileService();
            if (fileService == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return fileService;
          }
        };

    this.vidyoApiProvider =
        new Factory<VidyoApi>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public VidyoApi get() {
            VidyoApi vidyoApi = component.vidyoApi();
            if (vidyoApi == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return vidyoApi;
          }
        };

    // Three Retrofit bindings share one type and differ only in which parent method they call:
    // serviceRetrofit, chatRetrofit and fileServiceRetrofit. Swapping any two of these bodies
    // still compiles but routes calls through the wrong instance.
    this.retrofitProvider =
        new Factory<Retrofit>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Retrofit get() {
            Retrofit retrofit = component.serviceRetrofit();
            if (retrofit == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return retrofit;
          }
        };

    // Forwards chatRetrofit, not serviceRetrofit. It must stay distinct from retrofitProvider.
    this.retrofitSecondaryProvider =
        new Factory<Retrofit>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Retrofit get() {
            Retrofit retrofit = component.chatRetrofit();
            if (retrofit == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return retrofit;
          }
        };

    // Forwards fileServiceRetrofit. Keep it paired with fileServiceRetrofit below.
    this.retrofitTertiaryProvider =
        new Factory<Retrofit>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Retrofit get() {
            Retrofit retrofit = component.fileServiceRetrofit();
            if (retrofit == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return retrofit;
          }
        };

    this.fileAttachmentConfigUpdaterProvider =
        new Factory<FileAttachmentConfigUpdater>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public FileAttachmentConfigUpdater get() {
            // Forwards getLoadingNotifier, whose type is FileAttachmentConfigUpdater. Like most
            // factories here, it is reachable only through the getter of the same name.
            FileAttachmentConfigUpdater fileAttachmentConfigUpdater = component.getLoadingNotifier();
            if (fileAttachmentConfigUpdater == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return fileAttachmentConfigUpdater;
          }
        };

    this.accountManagerProvider =
        new Factory<AccountManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public AccountManager get() {
            AccountManager accountManager = component.getAccountManager();
            if (accountManager == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return accountManager;
          }
        };

    this.contentResolverProvider =
        new Factory<ContentResolver>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ContentResolver get() {
            // Forwards contentResolver to the parent. No injector in this component takes this
            // provider.
            ContentResolver contentResolver = component.contentResolver();
            if (contentResolver == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return contentResolver;
          }
        };

    // The superclass has no injected members, so a no-op injector is passed for it.
    this.chimeApplicationMembersInjector =
        com.cytaza.chime.ChimeApplicationMembersInjector.create(
            MembersInjectors.noOp(),
            logSettingsProvider,
            loggerProvider);

    // applicationProvider and chimeApplicationProvider call two separate parent methods,
    // getApplication2 and getChimeApplication. This component never derives one from the other, so
    // their results agree only if the parent makes them agree.
    this.applicationProvider =
        new Factory<Application>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Application get() {
            Application application = component.getApplication2();
            if (application == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return application;
          }
        };

    this.chimeApplicationProvider =
        new Factory<ChimeApplication>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ChimeApplication get() {
            ChimeApplication chimeApplication = component.getChimeApplication();
            if (chimeApplication == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return chimeApplication;
          }
        };

    this.mimeTypeMapProvider =
        new Factory<MimeTypeMap>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public MimeTypeMap get() {
            MimeTypeMap mimeTypeMap = component.getMimeTypeMap();
            if (mimeTypeMap == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return mimeTypeMap;
          }
        };

    this.uploadHelperProvider =
        new Factory<UploadHelper>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public UploadHelper get() {
            // Forwards the parent's getRequestHelper, whose type is UploadHelper.
            UploadHelper uploadHelper = component.getRequestHelper();
            if (uploadHelper == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return uploadHelper;
          }
        };

    this.orientationDetectorProvider =
        new Factory<OrientationDetector>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public OrientationDetector get() {
            // Forwards getPreferences, whose type is OrientationDetector. The matching getter
            // below keeps that same name and type.
            OrientationDetector orientationDetector = component.getPreferences();
            if (orientationDetector == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return orientationDetector;
          }
        };

    this.appPreferencesProvider =
        new Factory<AppPreferences>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public AppPreferences get() {
            // Forwards getTokenStore, yielding AppPreferences. This provider is the first value
            // argument of the ChimeActivity injector.
            AppPreferences appPreferences = component.getTokenStore();
            if (appPreferences == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return appPreferences;
          }
        };

    this.presenceCacheProvider =
        new Factory<PresenceCache>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public PresenceCache get() {
            // Forwards getServiceHelper, whose type is PresenceCache.
            PresenceCache presenceCache = component.getServiceHelper();
            if (presenceCache == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return presenceCache;
          }
        };

    this.handlerProvider =
        new Factory<Handler>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public Handler get() {
            // Forwards getMainHandler. The Handler is whatever the parent returns; this code does
            // not create one.
            Handler handler = component.getMainHandler();
            if (handler == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return handler;
          }
        };

    this.busProvider =
        new Factory<ShakeDetector>() {
          private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

          @Override
          public ShakeDetector get() {
            ShakeDetector bus = component.getShakeDetector();
            if (bus == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return bus;
          }
        };

    // Starts the activity injector chain. The no-op covers supertypes above ChimeActivity, and the
    // four providers, all assigned above, supply the ChimeActivity values. Passing a provider
    // field that is assigned later would hand null to the injector.
    this.mainActivitySubcomponentBuilderProvider =
        BaseActivityMembersInjector.create(
            MembersInjectors.noOp(),
            appPreferencesProvider,
            loggerProvider,
            busProvider,
            sensorManagerProvider);

    // Takes the ChimeActivity injector as its supertype injector and adds mixpanelTrackerProvider.
    // It must be created after mainActivitySubcomponentBuilderProvider, or that field would be
    // captured as null.
    this.mainActivityModuleProvider =
        ActivityMembersInjector.create(mainActivitySubcomponentBuilderProvider, mixpanelTrackerProvider);

    // MainActivity declares no injected members of its own and reuses its superclass injector.
    this.mainActivityMembersInjector = MembersInjectors.delegatingTo(mainActivityModuleProvider);
  }

  /**
   * Each getter from here down calls its provider's get(), which calls the parent method of the
   * same name and type. Results and NullPointerExceptions therefore come straight from the parent.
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
   * Goes through loggerProvider, the same provider both members injectors were built with. The
   * value returned here and the values those injectors receive all come from the parent's
   * getAccountStore.
   */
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

  /**
   * Shares mixpanelTrackerProvider with the ChimeActivityWithConnection injector, so both read the
   * parent's getImageLoader.
   */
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

  /**
   * Shares sensorManagerProvider with the ChimeActivity injector.
   */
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
   * The three Retrofit getters map one to one onto the parent's serviceRetrofit, chatRetrofit and
   * fileServiceRetrofit, through retrofitProvider, retrofitSecondaryProvider and
   * retrofitTertiaryProvider respectively.
   */
  @Override
  public Retrofit serviceRetrofit() {
    return retrofitProvider.get();
  }

  @Override
  public Retrofit chatRetrofit() {
    return retrofitSecondaryProvider.get();
  }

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
   * Fills a ChimeApplication using the injector built from logSettingsProvider and loggerProvider,
   * with a no-op for its supertype.
   */
  @Override
  public void inject(ChimeApplication application) {
    chimeApplicationMembersInjector.injectMembers(application);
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
    return uploadHelperProvider.get();
  }

  @Override
  public OrientationDetector getPreferences() {
    return orientationDetectorProvider.get();
  }

  /**
   * Shares appPreferencesProvider with the ChimeActivity injector.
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
   * Returns through busProvider, the same provider the ChimeActivity injector was built with.
   */
  @Override
  public ShakeDetector getShakeDetector() {
    return busProvider.get();
  }

  /**
   * Passes the activity through mainActivityMembersInjector to the ChimeActivityWithConnection
   * injector, which holds the ChimeActivity injector. One call therefore covers the fields of
   * every level this component wires.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  /**
   * Collects the parent component. build checks it and then hands the Builder itself to the
   * constructor, where initialize copies the parent into each Factory.
   */
  public static final class Builder {
    private MainActivity.EmptyHolder module;

    /**
     * Required. It stays null until component() is called, and build() refuses to proceed while it
     * is null.
     */
    private ChimeActivityWithConnection.ActivityComponent component;

    private Builder() {}

    /**
     * An unset module is defaulted to a new EmptyHolder before the parent check. A missing parent
     * throws IllegalStateException here rather than reaching the constructor. build may be called
     * more than once; each call yields a new component over the same parent, with its own
     * factories and no cached values.
     */
    public MainActivity.MainActivityInjector build() {
      if (module == null) {
        this.module = new MainActivity.EmptyHolder();
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerMainActivityComponent(this);
    }

    /**
     * Rejects null at once with a NullPointerException naming the argument, so build() can only
     * find a null parent if this was never called. Calling it twice keeps the last value, and it
     * returns this so calls can be chained before build().
     */
    public Builder component(ChimeActivityWithConnection.ActivityComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
