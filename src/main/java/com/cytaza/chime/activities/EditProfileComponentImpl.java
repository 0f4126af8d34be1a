/*
 * Builds the object graph for the edit-profile screen by forwarding every binding to a parent
 * ActivityComponent supplied through the Builder. initialize wraps each parent method in a Factory
 * whose get reads the parent again on every call and throws NullPointerException if the parent
 * returns null. The public getters just call those factories. A few factories also feed the
 * members injectors that fill fields of ChimeApplication and EditProfileActivity through the two
 * inject methods. Instances come only from Builder.build, which refuses to proceed until
 * setActivityModule has supplied the parent.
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

/**
 * Holds no bound instances of its own: every field is a Provider or MembersInjector assigned once
 * in initialize and never reassigned afterwards, so the state is fixed once the constructor
 * returns.
 */
public final class EditProfileComponentImpl implements EditProfileActivity.EditProfileComponent {
  /**
   * Field declaration order does not matter; only the order of assignment inside initialize does,
   * because the injectors built at its end capture provider values at that moment.
   */
  private Provider<ChimeApplication> chimeApplicationProvider;

  private Provider<MimeTypeMap> mimeTypeMapProvider;

  private Provider<UploadHelper> uploadHelperProvider;

  private Provider<OrientationDetector> orientationDetectorProvider;

  private Provider<AppPreferences> appPreferencesProvider;

  private Provider<PresenceCache> presenceCacheProvider;

  private Provider<Handler> handlerProvider;

  /**
   * Yields the ShakeDetector read from the parent's getShakeDetector, and is the third provider
   * passed to BaseActivityMembersInjector.create.
   */
  private Provider<ShakeDetector> eventBusProvider;

  /**
   * Injector for the base activity fields, built from appPreferencesProvider, loggerProvider,
   * eventBusProvider and sensorManagerProvider with a noOp supertype injector in front of them.
   */
  private MembersInjector<ChimeActivity> chimeActivityInjector;

  /**
   * Wraps chimeActivityInjector together with mixpanelTrackerProvider; this is the injector that
   * editProfileActivityInjector delegates to.
   */
  private MembersInjector<ChimeActivityWithConnection> activityModuleInjector;

  /**
   * The only injector reached by inject(EditProfileActivity); it adds no providers of its own on
   * top of activityModuleInjector.
   */
  private MembersInjector<EditProfileActivity> editProfileActivityInjector;

  private Provider<Activity> activityProvider;

  private Provider<Context> contextProvider;

  private Provider<Logger2> loggerProvider;

  private Provider<LogSettings> logSettingsProvider;

  private Provider<DownloadCleaner> downloadCleanerProvider;

  private Provider<MixpanelTracker> mixpanelTrackerProvider;

  private Provider<SharedPreferences> preferencesProvider;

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
   * Backs chatRetrofit(); retrofit2Provider backs serviceRetrofit() and retrofit3Provider backs
   * fileServiceRetrofit(), so the field suffix and the public getter name must be kept matched.
   */
  private Provider<Retrofit> retrofitProvider;

  private Provider<Retrofit> retrofit2Provider;

  private Provider<Retrofit> retrofit3Provider;

  private Provider<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;

  private Provider<AccountManager> accountManagerProvider;

  private Provider<ContentResolver> contentResolverProvider;

  /**
   * Used only by inject(ChimeApplication). It is a separate chain from the activity injectors and
   * shares only loggerProvider with them.
   */
  private MembersInjector<ChimeApplication> chimeApplicationInjector;

  /**
   * Exposed only through getApplication2; no injector in this component takes it.
   */
  private Provider<Application> applicationProvider;

  /**
   * Private so instances come only from Builder.build, which has already checked that the parent
   * is set. The assert runs only when the JVM has assertions enabled, so it is not what stops a
   * null builder.
   */
  private EditProfileComponentImpl(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a new, empty Builder on each call; setActivityModule must be called on it before
   * build, or build throws IllegalStateException.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters for the injectors at the end. create receives the current field
   * values, so each provider it takes must already be assigned, or it would be handed null. Each
   * anonymous Factory copies builder.component into its own final field when it is created here.
   * Calling setActivityModule on the same Builder after build therefore does not change this
   * component.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Pattern repeated for every binding below: get delegates to a named provide method, which
    // asks the parent once per call, with no caching here, and turns a null result into
    // NullPointerException. Example: if the parent's getActivity2 returns null, getActivity2 on
    // this component throws instead of returning null.
    this.activityProvider =
        new Factory<Activity>() {
          // Captured once at construction; the Factory never reads the builder again.
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public Activity get() {
            return provideActivity();
          }

          public Activity provideActivity() {
            Activity activity = component.getActivity2();
            if (activity == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return activity;
          }
        };
    // Reachable only through getContext; no injector here takes this provider.
    this.contextProvider =
        new Factory<Context>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public Context get() {
            return provideContext();
          }

          public Context provideContext() {
            Context context = component.getContext();
            if (context == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return context;
          }
        };
    // Reads the parent's getAccountStore, whose declared type is Logger2. The result feeds both
    // chimeApplicationInjector and chimeActivityInjector, so this assignment must stay above both
    // of them.
    this.loggerProvider =
        new Factory<Logger2>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public Logger2 get() {
            return provideLogger();
          }

          public Logger2 provideLogger() {
            Logger2 logger = component.getAccountStore();
            if (logger == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return logger;
          }
        };
    // Read from the parent's getSettingsStore; besides backing getSettingsStore here, it is passed
    // to ChimeApplicationMembersInjector.create ahead of loggerProvider.
    this.logSettingsProvider =
        new Factory<LogSettings>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public LogSettings get() {
            return provideLogSettings();
          }

          public LogSettings provideLogSettings() {
            LogSettings logSettings = component.getSettingsStore();
            if (logSettings == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return logSettings;
          }
        };
    // The parent's getNetworkClient supplies the DownloadCleaner; it is exposed only through this
    // component's getNetworkClient.
    this.downloadCleanerProvider =
        new Factory<DownloadCleaner>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public DownloadCleaner get() {
            return provideDownloadCleaner();
          }

          public DownloadCleaner provideDownloadCleaner() {
            DownloadCleaner downloadCleaner = component.getNetworkClient();
            if (downloadCleaner == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return downloadCleaner;
          }
        };
    // Sourced from the parent's getImageLoader and passed to ActivityMembersInjector.create, so it
    // has to be assigned before activityModuleInjector is built.
    this.mixpanelTrackerProvider =
        new Factory<MixpanelTracker>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public MixpanelTracker get() {
            return provideMixpanelTracker();
          }

          public MixpanelTracker provideMixpanelTracker() {
            MixpanelTracker mixpanelTracker = component.getImageLoader();
            if (mixpanelTracker == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return mixpanelTracker;
          }
        };
    // Forwards getSharedPreferences2 unchanged; no injector here uses it.
    this.preferencesProvider =
        new Factory<SharedPreferences>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public SharedPreferences get() {
            return providePreferences();
          }

          public SharedPreferences providePreferences() {
            SharedPreferences preferences = component.getSharedPreferences2();
            if (preferences == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return preferences;
          }
        };
    // Each call reaches the parent's getLocalBroadcastManager again, so whether callers share one
    // instance is decided by the parent, not here.
    this.localBroadcastManagerProvider =
        new Factory<LocalBroadcastManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public LocalBroadcastManager get() {
            return provideLocalBroadcastManager();
          }

          public LocalBroadcastManager provideLocalBroadcastManager() {
            LocalBroadcastManager localBroadcastManager = component.getLocalBroadcastManager();
            if (localBroadcastManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return localBroadcastManager;
          }
        };
    // Plain pass-through of the parent's getConnectivityManager with the shared null check.
    this.connectivityManagerProvider =
        new Factory<ConnectivityManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public ConnectivityManager get() {
            return provideConnectivityManager();
          }

          public ConnectivityManager provideConnectivityManager() {
            ConnectivityManager connectivityManager = component.getConnectivityManager();
            if (connectivityManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return connectivityManager;
          }
        };
    // Plain pass-through of the parent's getAudioManager with the shared null check.
    this.audioManagerProvider =
        new Factory<AudioManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public AudioManager get() {
            return provideAudioManager();
          }

          public AudioManager provideAudioManager() {
            AudioManager audioManager = component.getAudioManager();
            if (audioManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return audioManager;
          }
        };
    // Plain pass-through of the parent's getDownloadManager with the shared null check.
    this.downloadManagerProvider =
        new Factory<DownloadManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public DownloadManager get() {
            return provideDownloadManager();
          }

          public DownloadManager provideDownloadManager() {
            DownloadManager downloadManager = component.getDownloadManager();
            if (downloadManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return downloadManager;
          }
        };
    // Besides backing getSensorManager, this is the last of the four providers passed to
    // BaseActivityMembersInjector.create.
    this.sensorManagerProvider =
        new Factory<SensorManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public SensorManager get() {
            return provideSensorManager();
          }

          public SensorManager provideSensorManager() {
            SensorManager sensorManager = component.getSensorManager();
            if (sensorManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return sensorManager;
          }
        };
    // Forwards chimeService; like the REST bindings that follow, it is only exposed through a
    // getter of the same name.
    this.chimeServiceProvider =
        new Factory<ChimeService>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public ChimeService get() {
            return provideChimeService();
          }

          public ChimeService provideChimeService() {
            ChimeService chimeService = component.chimeService();
            if (chimeService == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return chimeService;
          }
        };
    // Forwards roomsApi from the parent under the same name.
    this.roomsApiProvider =
        new Factory<RoomsApi>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public RoomsApi get() {
            return provideRoomsApi();
          }

          public RoomsApi provideRoomsApi() {
            RoomsApi roomsApi = component.roomsApi();
            if (roomsApi == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return roomsApi;
          }
        };
    // Forwards chatApi from the parent under the same name.
    this.chatApiProvider =
        new Factory<ChatApi>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public ChatApi get() {
            return provideChatApi();
          }

          public ChatApi provideChatApi() {
            ChatApi chatApi = component.chatApi();
            if (chatApi == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return chatApi;
          }
        };
    // Forwards fileService from the parent under the same name.
    this.fileServiceProvider =
        new Factory<FileService>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public FileService get() {
            return provideFileService();
          }

          public FileService provideFileService() {
            FileService fileService = component.fileService();
            if (fileService == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return fileService;
          }
        };
    // Forwards vidyoApi from the parent under the same name.
    this.vidyoApiProvider =
        new Factory<VidyoApi>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public VidyoApi get() {
            return provideVidyoApi();
          }

          public VidyoApi provideVidyoApi() {
            VidyoApi vidyoApi = component.vidyoApi();
            if (vidyoApi == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return vidyoApi;
          }
        };
    // There are three Retrofit bindings of the same type. Only the parent method each one calls
    // tells them apart: chatRetrofit, serviceRetrofit and fileServiceRetrofit. Swapping the calls
    // would silently give callers the wrong instance.
    this.retrofitProvider =
        new Factory<Retrofit>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public Retrofit get() {
            return provideRetrofit();
          }

          public Retrofit provideRetrofit() {
            Retrofit retrofit = component.chatRetrofit();
            if (retrofit == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return retrofit;
          }
        };
    // This reads serviceRetrofit on the parent, not chatRetrofit. Keep it paired with the
    // serviceRetrofit getter below.
    this.retrofit2Provider =
        new Factory<Retrofit>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public Retrofit get() {
            return provideSecondaryRetrofit();
          }

          public Retrofit provideSecondaryRetrofit() {
            Retrofit retrofit = component.serviceRetrofit();
            if (retrofit == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return retrofit;
          }
        };
    // This reads fileServiceRetrofit on the parent. Keep it paired with the fileServiceRetrofit getter
    // below.
    this.retrofit3Provider =
        new Factory<Retrofit>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public Retrofit get() {
            return provideTertiaryRetrofit();
          }

          public Retrofit provideTertiaryRetrofit() {
            Retrofit retrofit = component.fileServiceRetrofit();
            if (retrofit == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return retrofit;
          }
        };
    // The FileAttachmentConfigUpdater is read from the parent's getLoadingNotifier and exposed
    // under that same getter name.
    this.fileAttachmentConfigUpdaterProvider =
        new Factory<FileAttachmentConfigUpdater>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public FileAttachmentConfigUpdater get() {
            return provideFileAttachmentConfigUpdater();
          }

          public FileAttachmentConfigUpdater provideFileAttachmentConfigUpdater() {
            FileAttachmentConfigUpdater fileAttachmentConfigUpdater =
                component.getLoadingNotifier();
            if (fileAttachmentConfigUpdater == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return fileAttachmentConfigUpdater;
          }
        };
    // Plain pass-through of the parent's getAccountManager.
    this.accountManagerProvider =
        new Factory<AccountManager>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public AccountManager get() {
            return provideAccountManager();
          }

          public AccountManager provideAccountManager() {
            AccountManager accountManager = component.getAccountManager();
            if (accountManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return accountManager;
          }
        };
    // Plain pass-through of the parent's contentResolver.
    this.contentResolverProvider =
        new Factory<ContentResolver>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public ContentResolver get() {
            return provideContentResolver();
          }

          public ContentResolver provideContentResolver() {
            ContentResolver contentResolver = component.contentResolver();
            if (contentResolver == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return contentResolver;
          }
        };
    // Built only after logSettingsProvider and loggerProvider are assigned above. The noOp first
    // argument injects nothing for a supertype, so only the members that
    // ChimeApplicationMembersInjector itself handles are filled.
    this.chimeApplicationInjector =
        ChimeApplicationMembersInjector.create(
            MembersInjectors.noOp(),
            logSettingsProvider,
            loggerProvider);
    // Assigned after chimeApplicationInjector, which is fine because that injector does not take
    // it.
    this.applicationProvider =
        new Factory<Application>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public Application get() {
            return provideApplication();
          }

          public Application provideApplication() {
            Application application = component.getApplication2();
            if (application == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return application;
          }
        };
    // Forwards getChimeApplication; this is a different parent method from getApplication2, so the
    // two bindings are not assumed to return the same object.
    this.chimeApplicationProvider =
        new Factory<ChimeApplication>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public ChimeApplication get() {
            return provideChimeApplication();
          }

          public ChimeApplication provideChimeApplication() {
            ChimeApplication chimeApplication = component.getChimeApplication();
            if (chimeApplication == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return chimeApplication;
          }
        };
    // Plain pass-through of the parent's getMimeTypeMap.
    this.mimeTypeMapProvider =
        new Factory<MimeTypeMap>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public MimeTypeMap get() {
            return provideMimeTypeMap();
          }

          public MimeTypeMap provideMimeTypeMap() {
            MimeTypeMap mimeTypeMap = component.getMimeTypeMap();
            if (mimeTypeMap == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return mimeTypeMap;
          }
        };
    // The UploadHelper comes from the parent's getRequestHelper and is exposed under that name.
    this.uploadHelperProvider =
        new Factory<UploadHelper>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public UploadHelper get() {
            return provideUploadHelper();
          }

          public UploadHelper provideUploadHelper() {
            UploadHelper uploadHelper = component.getRequestHelper();
            if (uploadHelper == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return uploadHelper;
          }
        };
    // The OrientationDetector comes from the parent's getPreferences and is exposed under that
    // name.
    this.orientationDetectorProvider =
        new Factory<OrientationDetector>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public OrientationDetector get() {
            return provideOrientationDetector();
          }

          public OrientationDetector provideOrientationDetector() {
            OrientationDetector orientationDetector = component.getPreferences();
            if (orientationDetector == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return orientationDetector;
          }
        };
    // Reads the parent's getTokenStore; it is the first provider passed to
    // BaseActivityMembersInjector.create, so it must be assigned before chimeActivityInjector.
    this.appPreferencesProvider =
        new Factory<AppPreferences>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public AppPreferences get() {
            return provideAppPreferences();
          }

          public AppPreferences provideAppPreferences() {
            AppPreferences appPreferences = component.getTokenStore();
            if (appPreferences == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return appPreferences;
          }
        };
    // The PresenceCache comes from the parent's getServiceHelper and is exposed under that name.
    this.presenceCacheProvider =
        new Factory<PresenceCache>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public PresenceCache get() {
            return providePresenceCache();
          }

          public PresenceCache providePresenceCache() {
            PresenceCache presenceCache = component.getServiceHelper();
            if (presenceCache == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return presenceCache;
          }
        };
    // Forwards the parent's getMainHandler with the shared null check.
    this.handlerProvider =
        new Factory<Handler>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public Handler get() {
            return provideHandler();
          }

          public Handler provideHandler() {
            Handler mainHandler = component.getMainHandler();
            if (mainHandler == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return mainHandler;
          }
        };
    this.eventBusProvider =
        new Factory<ShakeDetector>() {
          private final ChimeActivityWithConnection.ActivityComponent component =
              builder.component;

          @Override
          public ShakeDetector get() {
            return provideEventBus();
          }

          public ShakeDetector provideEventBus() {
            // The event bus instance comes from the parent component's getShakeDetector. It is also one
            // of the providers handed to chimeActivityInjector below.
            ShakeDetector eventBus = component.getShakeDetector();
            if (eventBus == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return eventBus;
          }
        };
    // Must stay after the four providers it receives are assigned; each of appPreferencesProvider,
    // loggerProvider, eventBusProvider and sensorManagerProvider is set earlier in this method.
    this.chimeActivityInjector =
        BaseActivityMembersInjector.create(
            MembersInjectors.noOp(),
            appPreferencesProvider,
            loggerProvider,
            eventBusProvider,
            sensorManagerProvider);
    // The chain for EditProfileActivity runs through here: chimeActivityInjector is passed as the
    // first argument and mixpanelTrackerProvider as the second.
    this.activityModuleInjector =
        ActivityMembersInjector.create(chimeActivityInjector, mixpanelTrackerProvider);
    // EditProfileActivity has no injected members of its own; its superclass injector does the work.
    this.editProfileActivityInjector = MembersInjectors.delegatingTo(activityModuleInjector);
  }

  /**
   * Each getter in this group calls its factory, which goes back to the parent on every call;
   * nothing is stored between calls.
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
   * Returns Logger2 under the parent's method name getAccountStore, matching the interface this
   * class implements.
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

  @Override
  public MixpanelTracker getImageLoader() {
    return mixpanelTrackerProvider.get();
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
   * Each of the three Retrofit getters must keep reading its own provider; they cannot be told
   * apart by type.
   */
  @Override
  public Retrofit chatRetrofit() {
    return retrofitProvider.get();
  }

  @Override
  public Retrofit serviceRetrofit() {
    return retrofit2Provider.get();
  }

  @Override
  public Retrofit fileServiceRetrofit() {
    return retrofit3Provider.get();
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
   * Fills the given ChimeApplication through chimeApplicationInjector, which draws on
   * logSettingsProvider and loggerProvider and so on the parent component.
   */
  @Override
  public void inject(ChimeApplication chimeApplication) {
    chimeApplicationInjector.injectMembers(chimeApplication);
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

  @Override
  public AppPreferences getTokenStore() {
    return appPreferencesProvider.get();
  }

  /**
   * Returns the PresenceCache that the parent exposes as getServiceHelper.
   */
  @Override
  public PresenceCache getServiceHelper() {
    return presenceCacheProvider.get();
  }

  @Override
  public Handler getMainHandler() {
    return handlerProvider.get();
  }

  /**
   * Returns the same binding that chimeActivityInjector uses for its ShakeDetector field.
   */
  @Override
  public ShakeDetector getShakeDetector() {
    return eventBusProvider.get();
  }

  /**
   * Fills the activity's fields through the delegating injector, so the base activity providers
   * and the MixpanelTracker are all resolved from the parent at this point.
   */
  @Override
  public void inject(EditProfileActivity editProfileActivity) {
    editProfileActivityInjector.injectMembers(editProfileActivity);
  }

  /**
   * Collects the parent component before construction. Only component is read when the component
   * is built.
   */
  public static final class Builder {
    /**
     * Required; set through setActivityModule and copied into every Factory during initialize.
     */
    private ChimeActivityWithConnection.ActivityComponent component;

    private EditProfileActivity.EditProfileComponentBuilder editProfileComponentBuilder;

    private Builder() {}

    /**
     * Needs only the parent component; every binding of the new component is resolved through it.
     */
    public EditProfileActivity.EditProfileComponent build() {
      if (editProfileComponentBuilder == null) {
        this.editProfileComponentBuilder = new EditProfileActivity.EditProfileComponentBuilder();
      }
      // A missing parent is reported here as IllegalStateException, while passing null to
      // setActivityModule fails earlier with NullPointerException.
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      // Each call builds an independent component from the Builder's current state, so one Builder
      // can produce several.
      return new EditProfileComponentImpl(this);
    }

    /**
     * Takes the parent ActivityComponent. Null is rejected at once, and a second call replaces the
     * earlier parent for any later build.
     */
    public Builder setActivityModule(ChimeActivityWithConnection.ActivityComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
