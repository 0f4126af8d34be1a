/*
 * Wires the conversation screen's dependencies by re-exposing objects owned by a parent
 * ChimeActivityWithConnection.ActivityComponent and by building injectors for ChimeApplication and
 * ConversationActivity. A caller gets a Builder, passes the parent through component(), and calls
 * build(). The constructor then runs initialize once, which fills every provider and injector
 * field. Most providers are thin wrappers: each get() calls one parent method and throws
 * NullPointerException on a null result, so nothing is fetched until an accessor or inject method
 * runs. The remaining fields chain those wrappers through Dagger factory and injector classes into
 * the presence model, room tracker and injector used by inject(ConversationActivity).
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
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.model.PresenceModelFactory;
import com.cytaza.chime.model.WatchFailureHandlerFactory;
import com.cytaza.chime.model.WatchFailureHandlerHolderC;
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
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Implements every accessor of ConversationActivity.ConversationComponent by forwarding to a
 * provider field, plus two inject methods that run the member injectors built in initialize.
 */
public final class DaggerConversationComponent
  implements ConversationActivity.ConversationComponent
{
  /**
   * Provider and injector fields are not final because initialize assigns them rather than the
   * constructor body, but each is written exactly once, before the constructor returns.
   */
  private Provider<ChimeApplication> chimeApplicationProvider;
  private Provider<MimeTypeMap> mimeTypeMapProvider;
  private Provider<UploadHelper> uploadHelperProvider;
  private Provider<OrientationDetector> orientationDetectorProvider;
  private Provider<AppPreferences> appPreferencesProvider;
  private Provider<PresenceCache> presenceCacheProvider;
  private Provider<Handler> handlerProvider;
  /**
   * Supplies the ShakeDetector returned by the parent's getShakeDetector(); it is one of the four
   * providers handed to chimeActivityInjector.
   */
  private Provider<ShakeDetector> eventBusProvider;
  /**
   * Root of the activity injector chain: it injects ChimeActivity members and is wrapped in turn
   * by moduleInjector and conversationActivityInjector.
   */
  private MembersInjector<ChimeActivity> chimeActivityInjector;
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
  private Provider<Retrofit> retrofitProvider;
  /**
   * Both this field and retrofitThirdProvider hold Retrofit values, so only the parent method they
   * call tells them apart: chatRetrofit() here and fileServiceRetrofit() for the third.
   */
  private Provider<Retrofit> retrofitSecondProvider;
  private Provider<Retrofit> retrofitThirdProvider;
  private Provider<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;
  private Provider<AccountManager> accountManagerProvider;
  private Provider<ContentResolver> contentResolverProvider;
  private MembersInjector<ChimeApplication> chimeApplicationInjector;
  private Provider<Application> applicationProvider;
  /**
   * Injects ChimeActivityWithConnection members on top of chimeActivityInjector, adding the
   * MixpanelTracker.
   */
  private MembersInjector<ChimeActivityWithConnection> moduleInjector;
  private Provider<RoomViewTracker> roomViewTrackerProvider;
  private MembersInjector<SyncUtils> syncUtilsInjector;
  private Provider<SyncUtils> syncUtilsProvider;
  /**
   * Final and created in the constructor; its provider field is written inside initialize and then
   * read back when presenceModelProvider is built.
   */
  private final WatchFailureHandlerHolderC conversationModule;
  private Provider<PresenceModel> presenceModelProvider;
  private MembersInjector<ConversationActivity> conversationActivityInjector;
  
  /**
   * Private, so build() is the only way in, and it always passes a Builder whose appComponent is
   * non-null.
   */
  private DaggerConversationComponent(Builder builder)
  {
    // Must run before initialize, because initialize writes conversationModule.provider; in the
    // reverse order that assignment would throw NullPointerException.
    this.conversationModule = new WatchFailureHandlerHolderC();
    // Only checked when assertions are enabled; build() already guarantees a non-null builder.
    assert builder != null;
    initialize(builder);
  }
  
  /**
   * Entry point for callers: set the parent with component() and then call build().
   */
  public static Builder builder()
  {
    return new Builder();
  }
  
  // Each provider delegates to the parent component and rejects null results.
  private void initialize(final Builder builder)
  {
    // Every anonymous Factory below follows the same pattern, so each call to the provider reaches
    // the parent again and nothing is cached in this class.
    this.activityProvider = new Factory()
    {
      // Copies builder.appComponent when the factory is created inside initialize, so the provider
      // keeps the parent captured at build time.
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        // The raw Factory type makes get() return Object; it delegates to the typed provide() so
        // the null check runs on every call.
        return provide();
      }
      
      public Activity provide()
      {
        // Calls the parent's same-named accessor; whether it returns one instance or a new one
        // each time is up to the parent.
        Activity activity = this.component.getActivity2();
        if (activity == null) {
          // A null from the parent fails here, at the point of lookup, rather than later inside an
          // injected class.
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return activity;
      }
    };
    this.contextProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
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
    this.loggerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public Logger2 provide()
      {
        // The Logger2 comes from the parent's getAccountStore(); this provider is later shared by
        // the ChimeApplication, ChimeActivity and watch-failure and presence wiring.
        Logger2 logger = this.component.getAccountStore();
        if (logger == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logger;
      }
    };
    this.logSettingsProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public LogSettings provide()
      {
        // The LogSettings comes from the parent's getSettingsStore() and is used only by
        // chimeApplicationInjector.
        LogSettings logSettings = this.component.getSettingsStore();
        if (logSettings == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logSettings;
      }
    };
    this.downloadCleanerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public DownloadCleaner provide()
      {
        // The DownloadCleaner comes from the parent's getNetworkClient().
        DownloadCleaner downloadCleaner = this.component.getNetworkClient();
        if (downloadCleaner == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return downloadCleaner;
      }
    };
    this.mixpanelTrackerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public MixpanelTracker provide()
      {
        // The MixpanelTracker comes from the parent's getImageLoader(); both moduleInjector and
        // roomViewTrackerProvider read it.
        MixpanelTracker mixpanelTracker = this.component.getImageLoader();
        if (mixpanelTracker == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return mixpanelTracker;
      }
    };
    this.sharedPreferencesProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public SharedPreferences provide()
      {
        SharedPreferences preferences = this.component.getSharedPreferences2();
        if (preferences == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return preferences;
      }
    };
    this.localBroadcastManagerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public LocalBroadcastManager provide()
      {
        // Passed to the presence model factory, together with the Handler and PresenceCache
        // providers.
        LocalBroadcastManager broadcastManager = this.component.getLocalBroadcastManager();
        if (broadcastManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return broadcastManager;
      }
    };
    this.connectivityManagerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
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
    this.audioManagerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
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
    this.downloadManagerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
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
    this.sensorManagerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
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
    this.chimeServiceProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public ChimeService provide()
      {
        ChimeService chimeService = this.component.chimeService();
        if (chimeService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chimeService;
      }
    };
    this.roomsApiProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public RoomsApi provide()
      {
        RoomsApi roomsApi = this.component.roomsApi();
        if (roomsApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return roomsApi;
      }
    };
    this.chatApiProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public ChatApi provide()
      {
        ChatApi chatApi = this.component.chatApi();
        if (chatApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chatApi;
      }
    };
    this.fileServiceProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public FileService provide()
      {
        FileService fileService = this.component.fileService();
        if (fileService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return fileService;
      }
    };
    this.vidyoApiProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public VidyoApi provide()
      {
        VidyoApi vidyoApi = this.component.vidyoApi();
        if (vidyoApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return vidyoApi;
      }
    };
    this.retrofitProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public Retrofit provide()
      {
        // Retrofit from the parent's serviceRetrofit(); exposed only through serviceRetrofit()
        // here and used by no injector in this class.
        Retrofit retrofit = this.component.serviceRetrofit();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.retrofitSecondProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public Retrofit provide()
      {
        Retrofit retrofit = this.component.chatRetrofit();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.retrofitThirdProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public Retrofit provide()
      {
        Retrofit retrofit = this.component.fileServiceRetrofit();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.fileAttachmentConfigUpdaterProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public FileAttachmentConfigUpdater provide()
      {
        // The FileAttachmentConfigUpdater comes from the parent's getLoadingNotifier().
        FileAttachmentConfigUpdater updater = this.component.getLoadingNotifier();
        if (updater == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return updater;
      }
    };
    this.accountManagerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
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
    this.contentResolverProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public ContentResolver provide()
      {
        ContentResolver contentResolver = this.component.contentResolver();
        if (contentResolver == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return contentResolver;
      }
    };
    // Placed here because it captures the current values of logSettingsProvider and
    // loggerProvider, both assigned above; MembersInjectors.noOp() stands for a supertype with
    // nothing to inject.
    this.chimeApplicationInjector = ChimeApplicationMembersInjector.create(MembersInjectors.noOp(), this.logSettingsProvider, this.loggerProvider);
    this.applicationProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public Application provide()
      {
        // Used by syncUtilsProvider and the watch-failure factory, while contextProvider is used
        // by the room tracker and presence model, so the two are not interchangeable here.
        Application application = this.component.getApplication2();
        if (application == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return application;
      }
    };
    this.chimeApplicationProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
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
    this.mimeTypeMapProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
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
    this.uploadHelperProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public UploadHelper provide()
      {
        // The UploadHelper comes from the parent's getRequestHelper() and feeds syncUtilsInjector.
        UploadHelper uploadHelper = this.component.getRequestHelper();
        if (uploadHelper == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return uploadHelper;
      }
    };
    this.orientationDetectorProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public OrientationDetector provide()
      {
        // The OrientationDetector comes from the parent's getPreferences().
        OrientationDetector orientationDetector = this.component.getPreferences();
        if (orientationDetector == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return orientationDetector;
      }
    };
    this.appPreferencesProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public AppPreferences provide()
      {
        // The AppPreferences comes from the parent's getTokenStore(); it is shared by
        // chimeActivityInjector and syncUtilsInjector.
        AppPreferences appPreferences = this.component.getTokenStore();
        if (appPreferences == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return appPreferences;
      }
    };
    this.presenceCacheProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public PresenceCache provide()
      {
        // The PresenceCache comes from the parent's getServiceHelper().
        PresenceCache presenceCache = this.component.getServiceHelper();
        if (presenceCache == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return presenceCache;
      }
    };
    this.handlerProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public Handler provide()
      {
        // The Handler comes from the parent's getMainHandler() and goes only to the presence model
        // factory.
        Handler handler = this.component.getMainHandler();
        if (handler == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return handler;
      }
    };
    this.eventBusProvider = new Factory()
    {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.appComponent;
      
      @Override
      public Object get()
      {
        return provide();
      }
      
      public ShakeDetector provide()
      {
        ShakeDetector eventBus = this.component.getShakeDetector();
        if (eventBus == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return eventBus;
      }
    };
    // From here on the order matters: each create call takes the field values current at that
    // moment, so every provider passed in must already be assigned or the factory would hold null.
    this.chimeActivityInjector = BaseActivityMembersInjector.create(MembersInjectors.noOp(), this.appPreferencesProvider, this.loggerProvider, this.eventBusProvider, this.sensorManagerProvider);
    // Wraps the ChimeActivity injector so that injecting a ChimeActivityWithConnection also fills
    // the inherited ChimeActivity members.
    this.moduleInjector = ActivityMembersInjector.create(this.chimeActivityInjector, this.mixpanelTrackerProvider);
    // Builds RoomViewTracker instances from Context and MixpanelTracker; this class does not reach
    // the parent for a RoomViewTracker.
    this.roomViewTrackerProvider = RoomViewTrackerFactory.create(this.contextProvider, this.mixpanelTrackerProvider);
    // Injector for SyncUtils members, built from the MimeTypeMap, UploadHelper and AppPreferences
    // providers; it must exist before syncUtilsProvider, which takes it.
    this.syncUtilsInjector = ProviderMembersInjector.create(this.mimeTypeMapProvider, this.uploadHelperProvider, this.appPreferencesProvider);
    // Creates SyncUtils from the Application and then runs syncUtilsInjector on it.
    this.syncUtilsProvider = ProviderFactory.create(this.syncUtilsInjector, this.applicationProvider);
    // The watch-failure provider depends on syncUtilsProvider, so the two lines above must come
    // first; it is stored on conversationModule instead of in a field of this class.
    this.conversationModule.provider = WatchFailureHandlerFactory.createFactory(this.applicationProvider, this.syncUtilsProvider, this.loggerProvider);
    // Reads conversationModule.provider, so it must follow the line above; it combines six
    // providers, three of them from the parent and two from this class.
    this.presenceModelProvider = PresenceModelFactory.createFactory(this.contextProvider, this.conversationModule.provider, this.presenceCacheProvider, this.localBroadcastManagerProvider, this.handlerProvider, this.loggerProvider);
    // Last step, because it needs moduleInjector, roomViewTrackerProvider and
    // presenceModelProvider to be assigned already.
    this.conversationActivityInjector = ConversationActivityMembersInjector.create(this.moduleInjector, this.roomViewTrackerProvider, this.presenceModelProvider);
  }
  
  @Override
  public Activity getActivity2()
  {
    // Like every accessor below, this goes through the provider on each call, so the parent is
    // asked again every time and a null from it throws NullPointerException.
    return this.activityProvider.get();
  }
  
  @Override
  public AccountManager getAccountManager()
  {
    return this.accountManagerProvider.get();
  }
  
  @Override
  public Logger2 getAccountStore()
  {
    // Returns the Logger2 that the parent exposes through getAccountStore().
    return this.loggerProvider.get();
  }
  
  @Override
  public Application getApplication2()
  {
    return this.applicationProvider.get();
  }
  
  @Override
  public AppPreferences getTokenStore()
  {
    // Returns the AppPreferences the parent exposes through getTokenStore().
    return this.appPreferencesProvider.get();
  }
  
  @Override
  public AudioManager getAudioManager()
  {
    return this.audioManagerProvider.get();
  }
  
  @Override
  public ChatApi chatApi()
  {
    return this.chatApiProvider.get();
  }
  
  @Override
  public ChimeApplication getChimeApplication()
  {
    return this.chimeApplicationProvider.get();
  }
  
  @Override
  public ChimeService chimeService()
  {
    return this.chimeServiceProvider.get();
  }
  
  @Override
  public ConnectivityManager getConnectivityManager()
  {
    return this.connectivityManagerProvider.get();
  }
  
  @Override
  public Context getContext()
  {
    return this.contextProvider.get();
  }
  
  @Override
  public ContentResolver contentResolver()
  {
    return this.contentResolverProvider.get();
  }
  
  @Override
  public DownloadCleaner getNetworkClient()
  {
    return this.downloadCleanerProvider.get();
  }
  
  @Override
  public DownloadManager getDownloadManager()
  {
    return this.downloadManagerProvider.get();
  }
  
  @Override
  public FileAttachmentConfigUpdater getLoadingNotifier()
  {
    return this.fileAttachmentConfigUpdaterProvider.get();
  }
  
  @Override
  public FileService fileService()
  {
    return this.fileServiceProvider.get();
  }
  
  @Override
  public LocalBroadcastManager getLocalBroadcastManager()
  {
    return this.localBroadcastManagerProvider.get();
  }
  
  @Override
  public LogSettings getSettingsStore()
  {
    return this.logSettingsProvider.get();
  }
  
  @Override
  public MimeTypeMap getMimeTypeMap()
  {
    return this.mimeTypeMapProvider.get();
  }
  
  @Override
  public MixpanelTracker getImageLoader()
  {
    // Returns the MixpanelTracker the parent exposes through getImageLoader().
    return this.mixpanelTrackerProvider.get();
  }
  
  @Override
  public OrientationDetector getPreferences()
  {
    return this.orientationDetectorProvider.get();
  }
  
  @Override
  public PresenceCache getServiceHelper()
  {
    return this.presenceCacheProvider.get();
  }
  
  @Override
  public Handler getMainHandler()
  {
    return this.handlerProvider.get();
  }
  
  @Override
  public ShakeDetector getShakeDetector()
  {
    // Returns the ShakeDetector from eventBusProvider.
    return this.eventBusProvider.get();
  }
  
  @Override
  public RoomsApi roomsApi()
  {
    return this.roomsApiProvider.get();
  }
  
  @Override
  public Retrofit serviceRetrofit()
  {
    // Each of the three Retrofit accessors maps to its own provider, and so to its own parent
    // method.
    return this.retrofitProvider.get();
  }
  
  @Override
  public Retrofit chatRetrofit()
  {
    return this.retrofitSecondProvider.get();
  }
  
  @Override
  public Retrofit fileServiceRetrofit()
  {
    return this.retrofitThirdProvider.get();
  }
  
  @Override
  public SharedPreferences getSharedPreferences2()
  {
    return this.sharedPreferencesProvider.get();
  }
  
  @Override
  public SensorManager getSensorManager()
  {
    return this.sensorManagerProvider.get();
  }
  
  @Override
  public UploadHelper getRequestHelper()
  {
    return this.uploadHelperProvider.get();
  }
  
  @Override
  public VidyoApi vidyoApi()
  {
    return this.vidyoApiProvider.get();
  }
  
  @Override
  public void inject(ChimeApplication application)
  {
    // Fills the ChimeApplication's injected members from the LogSettings and Logger2 providers;
    // nothing else is done to the application.
    this.chimeApplicationInjector.injectMembers(application);
  }
  
  @Override
  public void inject(ConversationActivity activity)
  {
    // Runs the full chain: ChimeActivity members, then the ChimeActivityWithConnection tracker,
    // then the room tracker and presence model for ConversationActivity.
    this.conversationActivityInjector.injectMembers(activity);
  }
  
  /**
   * Collects the parent component before construction; a Builder is single-purpose and each
   * build() call returns a new component.
   */
  public static final class Builder
  {
    private ConversationActivity.ConversationComponentBuilder conversationModule;
    private ChimeActivityWithConnection.ActivityComponent appComponent;
    
    private Builder() {}
    
    /**
     * Requires component() to have been called first; otherwise it throws IllegalStateException
     * and no component is created.
     */
    public ConversationActivity.ConversationComponent build()
    {
      // Fills in a default ConversationComponentBuilder when none was set, so a caller only has to
      // supply the parent.
      if (this.conversationModule == null) {
        this.conversationModule = new ConversationActivity.ConversationComponentBuilder();
      }
      // The parent is mandatory because every delegating provider reads builder.appComponent
      // during initialize.
      if (this.appComponent == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerConversationComponent(this);
    }
    
    /**
     * Returns this so calls can be chained, for example builder().component(parent).build().
     */
    public Builder component(ChimeActivityWithConnection.ActivityComponent component)
    {
      // Rejects null immediately, so a missing parent shows up here rather than as the
      // IllegalStateException in build().
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.appComponent = component;
      return this;
    }
  }
}
