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
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.model.PresenceModelFactory;
import com.cytaza.chime.model.WatchFailureHandlerFactory;
import com.cytaza.chime.model.WatchFailureHandlerHolder;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sync.ProviderFactory;
import com.cytaza.chime.sync.ProviderMembersInjector;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.OrientationDetector;
import com.cytaza.chime.utils.RoomViewTracker;
import com.cytaza.chime.utils.RoomViewTrackerFactory;

import retrofit2.Retrofit;

/**
 * Component for the conversation screen. It owns almost no objects itself: every accessor forwards
 * to the parent ChimeAppComponent passed in through Builder. Nothing in this class caches a
 * result, so each call asks the parent again. The only objects built here are the injectors and
 * factories wired at the end of initialize.
 */
public final class DaggerConversationComponent
  implements ConversationActivity.ConversationComponent
{
  private c.a.a_2<ChimeApplication> chimeApplicationProvider;
  private c.a.a_2<MimeTypeMap> mimeTypeMapProvider;
  private c.a.a_2<UploadHelper> uploadHelperProvider;
  private c.a.a_2<OrientationDetector> orientationDetectorProvider;
  private c.a.a_2<AppPreferences> appPreferencesProvider;
  private c.a.a_2<PresenceCache> presenceCacheProvider;
  private c.a.a_2<Handler> handlerProvider;
  private c.a.a_2<com.squareup.b.a_2> eventBusProvider;
  private a.b_2<ChimeActivity> chimeActivityInjector;
  private c.a.a_2<Activity> activityProvider;
  private c.a.a_2<Context> contextProvider;
  private c.a.a_2<Logger2> loggerProvider;
  private c.a.a_2<LogSettings> logSettingsProvider;
  private c.a.a_2<DownloadCleaner> downloadCleanerProvider;
  private c.a.a_2<MixpanelTracker> mixpanelTrackerProvider;
  private c.a.a_2<SharedPreferences> sharedPreferencesProvider;
  private c.a.a_2<android.support.v4.content.i> localBroadcastManagerProvider;
  private c.a.a_2<ConnectivityManager> connectivityManagerProvider;
  private c.a.a_2<AudioManager> audioManagerProvider;
  private c.a.a_2<DownloadManager> downloadManagerProvider;
  private c.a.a_2<SensorManager> sensorManagerProvider;
  private c.a.a_2<ChimeService> chimeServiceProvider;
  private c.a.a_2<RoomsApi> roomsApiProvider;
  private c.a.a_2<ChatApi> chatApiProvider;
  private c.a.a_2<FileService> fileServiceProvider;
  private c.a.a_2<VidyoApi> vidyoApiProvider;
  private c.a.a_2<Retrofit> retrofitProvider;
  private c.a.a_2<Retrofit> retrofitSecondProvider;
  private c.a.a_2<Retrofit> retrofitThirdProvider;
  private c.a.a_2<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;
  private c.a.a_2<AccountManager> accountManagerProvider;
  private c.a.a_2<ContentResolver> contentResolverProvider;
  private a.b_2<ChimeApplication> chimeApplicationInjector;
  private c.a.a_2<Application> applicationProvider;
  private a.b_2<ChimeActivityModule> moduleInjector;
  private c.a.a_2<RoomViewTracker> roomViewTrackerProvider;
  private a.b_2<SyncUtils> syncUtilsInjector;
  private c.a.a_2<SyncUtils> syncUtilsProvider;
  /**
   * Holder for the watch-failure provider. initialize fills its provider field, and the presence
   * model factory reads it straight after, so the holder must exist before initialize runs.
   */
  private final WatchFailureHandlerHolder conversationModule;
  private c.a.a_2<PresenceModel> presenceModelProvider;
  private a.b_2<ConversationActivity> conversationActivityInjector;
  
  /**
   * Private so that Builder.build is the only way in. build has already refused a missing parent
   * component, so initialize can read builder.appComponent without a null check.
   */
  private DaggerConversationComponent(Builder builder)
  {
    this.conversationModule = new WatchFailureHandlerHolder();
    // Only checked when the JVM runs with assertions enabled. Otherwise a null builder fails on
    // its first field read inside initialize.
    assert builder != null;
    initialize(builder);
  }
  
  public static Builder builder()
  {
    return new Builder();
  }
  
  // Each provider delegates to the parent component and rejects null results.
  private void initialize(final Builder builder)
  {
    // Each provider copies builder.appComponent into its own final field when it is created.
    // Changing the builder after build therefore has no effect on a component that already exists.
    this.activityProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      // Untyped entry point used by the injectors and factories. It forwards to the typed method,
      // so the null check applies whichever path is used.
      @Override
      public Object b()
      {
        return provide();
      }
      
      public Activity provide()
      {
        // A null from the parent is turned into an immediate NullPointerException here. Without
        // it, the null would surface later inside whatever class received the dependency.
        Activity activity = this.component.getActivity();
        if (activity == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return activity;
      }
    };
    this.contextProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public Context provide()
      {
        Context context = this.component.getContext();
        if (context == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return context;
      }
    };
    this.loggerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public Logger2 provide()
      {
        Logger2 logger = this.component.getAccountStore();
        if (logger == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logger;
      }
    };
    this.logSettingsProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public LogSettings provide()
      {
        LogSettings logSettings = this.component.getLogSettings();
        if (logSettings == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logSettings;
      }
    };
    this.downloadCleanerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public DownloadCleaner provide()
      {
        DownloadCleaner downloadCleaner = this.component.getDownloadCleaner();
        if (downloadCleaner == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return downloadCleaner;
      }
    };
    this.mixpanelTrackerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public MixpanelTracker provide()
      {
        MixpanelTracker mixpanelTracker = this.component.getMixpanelTracker();
        if (mixpanelTracker == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return mixpanelTracker;
      }
    };
    this.sharedPreferencesProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public SharedPreferences provide()
      {
        SharedPreferences preferences = this.component.getSharedPreferences();
        if (preferences == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return preferences;
      }
    };
    this.localBroadcastManagerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public android.support.v4.content.i provide()
      {
        android.support.v4.content.i broadcastManager = this.component.getLocalBroadcastManager();
        if (broadcastManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return broadcastManager;
      }
    };
    this.connectivityManagerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public ConnectivityManager provide()
      {
        ConnectivityManager connectivityManager = this.component.getConnectivityManager();
        if (connectivityManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return connectivityManager;
      }
    };
    this.audioManagerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public AudioManager provide()
      {
        AudioManager audioManager = this.component.getAudioManager();
        if (audioManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return audioManager;
      }
    };
    this.downloadManagerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public DownloadManager provide()
      {
        DownloadManager downloadManager = this.component.getDownloadManager();
        if (downloadManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return downloadManager;
      }
    };
    this.sensorManagerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public SensorManager provide()
      {
        SensorManager sensorManager = this.component.getSensorManager();
        if (sensorManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return sensorManager;
      }
    };
    this.chimeServiceProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public ChimeService provide()
      {
        ChimeService chimeService = this.component.getChimeService();
        if (chimeService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chimeService;
      }
    };
    this.roomsApiProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public RoomsApi provide()
      {
        RoomsApi roomsApi = this.component.getRoomsApi();
        if (roomsApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return roomsApi;
      }
    };
    this.chatApiProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public ChatApi provide()
      {
        ChatApi chatApi = this.component.getChatApi();
        if (chatApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chatApi;
      }
    };
    this.fileServiceProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public FileService provide()
      {
        FileService fileService = this.component.getFileService();
        if (fileService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return fileService;
      }
    };
    this.vidyoApiProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public VidyoApi provide()
      {
        VidyoApi vidyoApi = this.component.getVidyoApi();
        if (vidyoApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return vidyoApi;
      }
    };
    this.retrofitProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public Retrofit provide()
      {
        Retrofit retrofit = this.component.getRetrofit();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.retrofitSecondProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public Retrofit provide()
      {
        Retrofit retrofit = this.component.getRetrofitSecond();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.retrofitThirdProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public Retrofit provide()
      {
        Retrofit retrofit = this.component.getRetrofitThird();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.fileAttachmentConfigUpdaterProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public FileAttachmentConfigUpdater provide()
      {
        FileAttachmentConfigUpdater updater = this.component.getFileAttachmentConfigUpdater();
        if (updater == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return updater;
      }
    };
    this.accountManagerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public AccountManager provide()
      {
        AccountManager accountManager = this.component.getAccountManager();
        if (accountManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return accountManager;
      }
    };
    this.contentResolverProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public ContentResolver provide()
      {
        ContentResolver contentResolver = this.component.getContentResolver();
        if (contentResolver == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return contentResolver;
      }
    };
    // Factory arguments are read from the fields at this moment. logSettingsProvider and
    // loggerProvider must already be assigned above, or the injector would hold null.
    this.chimeApplicationInjector = ChimeApplicationMembersInjector.create(((a.a.c_2)null).a(), this.logSettingsProvider, this.loggerProvider);
    this.applicationProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public Application provide()
      {
        Application application = this.component.getApplication();
        if (application == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return application;
      }
    };
    this.chimeApplicationProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public ChimeApplication provide()
      {
        ChimeApplication chimeApplication = this.component.getChimeApplication();
        if (chimeApplication == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chimeApplication;
      }
    };
    this.mimeTypeMapProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public MimeTypeMap provide()
      {
        MimeTypeMap mimeTypeMap = this.component.getMimeTypeMap();
        if (mimeTypeMap == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return mimeTypeMap;
      }
    };
    this.uploadHelperProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public UploadHelper provide()
      {
        UploadHelper uploadHelper = this.component.getUploadHelper();
        if (uploadHelper == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return uploadHelper;
      }
    };
    this.orientationDetectorProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public OrientationDetector provide()
      {
        OrientationDetector orientationDetector = this.component.getOrientationDetector();
        if (orientationDetector == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return orientationDetector;
      }
    };
    this.appPreferencesProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public AppPreferences provide()
      {
        AppPreferences appPreferences = this.component.getAppPreferences();
        if (appPreferences == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return appPreferences;
      }
    };
    this.presenceCacheProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public PresenceCache provide()
      {
        PresenceCache presenceCache = this.component.getPresenceCache();
        if (presenceCache == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return presenceCache;
      }
    };
    this.handlerProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public Handler provide()
      {
        Handler handler = this.component.getHandler();
        if (handler == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return handler;
      }
    };
    this.eventBusProvider = new a.a.b_2()
    {
      private final ChimeActivityModule.ChimeAppComponent component = builder.appComponent;
      
      @Override
      public Object b()
      {
        return provide();
      }
      
      public com.squareup.b.a_2 provide()
      {
        com.squareup.b.a_2 eventBus = this.component.getShakeDetector();
        if (eventBus == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return eventBus;
      }
    };
    // The next eight assignments are order-dependent. Each one passes in provider or injector
    // fields from the lines above it, and Java copies the current field value, which is null if
    // the field has not been assigned yet.
    this.chimeActivityInjector = PresenterFactory.create(((a.a.c_2)null).a(), this.appPreferencesProvider, this.loggerProvider, this.eventBusProvider, this.sensorManagerProvider);
    // Wraps the injector built on the previous line, so these two lines cannot be swapped.
    this.moduleInjector = ActivityMembersInjector.create(this.chimeActivityInjector, this.mixpanelTrackerProvider);
    // Builds a provider rather than an instance, so no RoomViewTracker exists until something asks
    // for one.
    this.roomViewTrackerProvider = RoomViewTrackerFactory.create(this.contextProvider, this.mixpanelTrackerProvider);
    // The injector fills SyncUtils members from these three providers. The factory on the next
    // line supplies the Application and then applies this injector.
    this.syncUtilsInjector = ProviderMembersInjector.create(this.mimeTypeMapProvider, this.uploadHelperProvider, this.appPreferencesProvider);
    // Needs syncUtilsInjector from the line above, plus applicationProvider, which was assigned
    // earlier in initialize.
    this.syncUtilsProvider = ProviderFactory.create(this.syncUtilsInjector, this.applicationProvider);
    // Stored on the holder instead of a local because the presence model factory on the next line
    // is given this exact provider.
    this.conversationModule.provider = WatchFailureHandlerFactory.createFactory(this.applicationProvider, this.syncUtilsProvider, this.loggerProvider);
    // Needs the holder's provider from the previous line. Also needs context, presence cache,
    // local broadcast manager, handler and logger providers, all of which are assigned above.
    this.presenceModelProvider = PresenceModelFactory.createFactory(this.contextProvider, this.conversationModule.provider, this.presenceCacheProvider, this.localBroadcastManagerProvider, this.handlerProvider, this.loggerProvider);
    // Last step: combines the activity module injector, the room view tracker provider and the
    // presence model provider. It must stay after all three assignments.
    this.conversationActivityInjector = ConversationActivityMembersInjector.create(this.moduleInjector, this.roomViewTrackerProvider, this.presenceModelProvider);
  }
  
  /**
   * All the getters below simply forward to the matching provider. They throw NullPointerException
   * when the parent component returns null for that type.
   */
  @Override
  public Activity getActivity()
  {
    return this.activityProvider.b();
  }
  
  @Override
  public AccountManager getAccountManager()
  {
    return this.accountManagerProvider.b();
  }
  
  @Override
  public Logger2 getAccountStore()
  {
    return this.loggerProvider.b();
  }
  
  @Override
  public Application getApplication()
  {
    return this.applicationProvider.b();
  }
  
  @Override
  public AppPreferences getAppPreferences()
  {
    return this.appPreferencesProvider.b();
  }
  
  @Override
  public AudioManager getAudioManager()
  {
    return this.audioManagerProvider.b();
  }
  
  @Override
  public ChatApi getChatApi()
  {
    return this.chatApiProvider.b();
  }
  
  @Override
  public ChimeApplication getChimeApplication()
  {
    return this.chimeApplicationProvider.b();
  }
  
  @Override
  public ChimeService getChimeService()
  {
    return this.chimeServiceProvider.b();
  }
  
  @Override
  public ConnectivityManager getConnectivityManager()
  {
    return this.connectivityManagerProvider.b();
  }
  
  @Override
  public Context getContext()
  {
    return this.contextProvider.b();
  }
  
  @Override
  public ContentResolver getContentResolver()
  {
    return this.contentResolverProvider.b();
  }
  
  @Override
  public DownloadCleaner getDownloadCleaner()
  {
    return this.downloadCleanerProvider.b();
  }
  
  @Override
  public DownloadManager getDownloadManager()
  {
    return this.downloadManagerProvider.b();
  }
  
  @Override
  public FileAttachmentConfigUpdater getFileAttachmentConfigUpdater()
  {
    return this.fileAttachmentConfigUpdaterProvider.b();
  }
  
  @Override
  public FileService getFileService()
  {
    return this.fileServiceProvider.b();
  }
  
  @Override
  public android.support.v4.content.i getLocalBroadcastManager()
  {
    return this.localBroadcastManagerProvider.b();
  }
  
  @Override
  public LogSettings getLogSettings()
  {
    return this.logSettingsProvider.b();
  }
  
  @Override
  public MimeTypeMap getMimeTypeMap()
  {
    return this.mimeTypeMapProvider.b();
  }
  
  @Override
  public MixpanelTracker getMixpanelTracker()
  {
    return this.mixpanelTrackerProvider.b();
  }
  
  @Override
  public OrientationDetector getOrientationDetector()
  {
    return this.orientationDetectorProvider.b();
  }
  
  @Override
  public PresenceCache getPresenceCache()
  {
    return this.presenceCacheProvider.b();
  }
  
  @Override
  public Handler getHandler()
  {
    return this.handlerProvider.b();
  }
  
  @Override
  public com.squareup.b.a_2 getShakeDetector()
  {
    return this.eventBusProvider.b();
  }
  
  @Override
  public RoomsApi getRoomsApi()
  {
    return this.roomsApiProvider.b();
  }
  
  @Override
  public Retrofit getRetrofit()
  {
    return this.retrofitProvider.b();
  }
  
  @Override
  public Retrofit getRetrofitSecond()
  {
    return this.retrofitSecondProvider.b();
  }
  
  @Override
  public Retrofit getRetrofitThird()
  {
    return this.retrofitThirdProvider.b();
  }
  
  @Override
  public SharedPreferences getSharedPreferences()
  {
    return this.sharedPreferencesProvider.b();
  }
  
  @Override
  public SensorManager getSensorManager()
  {
    return this.sensorManagerProvider.b();
  }
  
  @Override
  public UploadHelper getUploadHelper()
  {
    return this.uploadHelperProvider.b();
  }
  
  @Override
  public VidyoApi getVidyoApi()
  {
    return this.vidyoApiProvider.b();
  }
  
  /**
   * Fills the application's members through chimeApplicationInjector, which draws on the log
   * settings and logger providers. The parent component must already be able to supply both.
   */
  @Override
  public void inject(ChimeApplication application)
  {
    this.chimeApplicationInjector.a(application);
  }
  
  /**
   * Fills the activity's members through the chain built at the end of initialize. That chain
   * covers the base activity members, the room view tracker and the presence model.
   */
  @Override
  public void injectActivity(ConversationActivity activity)
  {
    this.conversationActivityInjector.a(activity);
  }
  
  /**
   * Collects the parent component. The parent is required; build refuses to run without it.
   */
  public static final class Builder
  {
    private ConversationActivity.ConversationComponentBuilder conversationModule;
    private ChimeActivityModule.ChimeAppComponent appComponent;
    
    private Builder() {}
    
    /**
     * Each call returns a new component that shares the same parent component, so calling build
     * twice gives two independent sets of injectors and factories.
     */
    public ConversationActivity.ConversationComponent build()
    {
      if (this.conversationModule == null) {
        this.conversationModule = new ConversationActivity.ConversationComponentBuilder();
      }
      // Checked after the default above, so a missing parent component is always reported, whether
      // or not the other field was set.
      if (this.appComponent == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerConversationComponent(this);
    }
    
    /**
     * Rejects null at the call site so the error points at the caller rather than at build. A
     * second call replaces the earlier component, and the method returns this for chaining.
     */
    public Builder component(ChimeActivityModule.ChimeAppComponent component)
    {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.appComponent = component;
      return this;
    }
  }
}
