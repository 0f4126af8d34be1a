/*
 * Builds the Dagger component for VidyoActivity on top of a parent
 * ChimeActivity.ActivityComponent. initialize wraps each parent accessor in a Factory that
 * forwards to the parent and rejects null, then composes those with module-backed factories. The
 * VidyoActivity, its callback, its handler, the three receivers and both sensors are wrapped in
 * ScopedProvider, so each is made once per component. The getters re-expose the parent's objects
 * through those Factories, and inject(VidyoActivity) runs the final members injector built from
 * them. Callers must go through Builder.setComponent, since build refuses to run without a parent.
 */
package com.cytaza.chime.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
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
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.providers.RosterUrisFactory;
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
import com.cytaza.chime.vidyo.GetVidyoRoomTask;
import com.cytaza.chime.vidyo.GetVidyoRoomTaskFactory;
import com.google.common.base.Optional;
import com.raldetra.ConferenceController;
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class DaggerVidyoActivityComponent implements VidyoActivity.VidyoComponent {
  /**
   * Each provider field is assigned once, inside initialize, and not reassigned afterwards; the
   * getters and injectors read them without further checks.
   */
  private Provider<Activity> activityProvider;

  private Provider<Context> contextProvider;

  private Provider<Logger2> deviceInfoProvider;

  private Provider<LogSettings> networkProvider;

  private Provider<DownloadCleaner> userProvider;

  private Provider<MixpanelTracker> sessionProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  private Provider<ConnectivityManager> connectivityManagerProvider;

  private Provider<AudioManager> audioManagerProvider;

  private Provider<DownloadManager> downloadManagerProvider;

  private Provider<SensorManager> sensorManagerProvider;

  private Provider<ChimeService> cameraProvider;

  private Provider<RoomsApi> audioProvider;

  private Provider<ChatApi> videoProvider;

  private Provider<FileService> mediaProvider;

  private Provider<VidyoApi> recorderProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<Retrofit> retrofitSecondProvider;

  private Provider<Retrofit> retrofitThirdProvider;

  private Provider<FileAttachmentConfigUpdater> accountUtilsProvider;

  private Provider<AccountManager> accountManagerProvider;

  private Provider<ContentResolver> contentResolverProvider;

  /**
   * Built from the LogSettings and Logger2 providers and used only by inject(ChimeApplication).
   */
  private MembersInjector<ChimeApplication> applicationInjector;

  private Provider<Application> applicationProvider;

  private Provider<ChimeApplication> chimeApplicationProvider;

  private Provider<MimeTypeMap> mimeTypeMapProvider;

  private Provider<UploadHelper> sdkProvider;

  private Provider<OrientationDetector> orientationDetectorProvider;

  private Provider<AppPreferences> utilsProvider;

  private Provider<PresenceCache> chatProvider;

  private Provider<Handler> handlerProvider;

  private Provider<ShakeDetector> busProvider;

  /**
   * Injector for the ChimeActivity supertype; it is passed as the first argument to
   * VidyoActivityMembersInjector.create.
   */
  private MembersInjector<ChimeActivity> vidyoActivityInjector;

  private Provider<GetVidyoRoomTask> chatMessageProvider;

  /**
   * Scoped: after the first get(), the same ConferenceCallback is returned for the life of this
   * component.
   */
  private Provider<VidyoActivity.ConferenceCallback> vidyoCallbackProvider;

  private Provider<VidyoActivity.RelayHandler> vidyoStateProvider;

  private Provider<IntentFilter> filterProviderOne;

  private Provider<IntentFilter> filterProviderTwo;

  private Provider<IntentFilter> filterProviderThree;

  /**
   * Shared by the three receiver providers, so all of them receive one VidyoActivity instance per
   * component.
   */
  private Provider<VidyoActivity> vidyoActivityProvider;

  private Provider<VidyoActivity.VidyoHandlerReceiver> vidyoReceiverProvider;

  private Provider<VidyoActivity.AudioRouteReceiver> audioRouteReceiverProvider;

  private Provider<VidyoActivity.ConnectivityReceiver> vidyoTaskProvider;

  private Provider<RosterUris> eventBusProvider;

  private Provider<ConferenceController> notificationProvider;

  /**
   * Both sensor providers are scoped and built from the same SensorManager provider; which sensor
   * each yields is decided by its factory and the module.
   */
  private Provider<Optional<Sensor>> sensorProviderOne;

  private Provider<Optional<Sensor>> sensorProviderTwo;

  /**
   * The injector used by inject(VidyoActivity); it is the last field that initialize assigns.
   */
  private MembersInjector<VidyoActivity> vidyoActivityInjectorTwo;

  /**
   * Private, so instances come only from Builder.build, which has already checked that a parent
   * component is set; the assert is active only with assertions enabled.
   */
  private DaggerVidyoActivityComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point: callers chain setComponent and then build.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Silences the unchecked warnings from the generic factory and ScopedProvider calls in the body.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  
    // Every parent-backed provider below has the same shape. It copies builder.component into its
    // own final field when initialize runs, then asks the parent again on every get() without
    // caching, so repeated calls return whatever the parent returns.
    this.activityProvider = new Factory<Activity>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Activity get() {
        // Forwards to the parent; a null from the parent becomes a NullPointerException here
        // rather than a null stored in an injected field.
        Activity obj = component.getActivity2();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.contextProvider = new Factory<Context>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Context get() {
        Context obj = component.getContext();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // Yields the Logger2 returned by the parent's getAccountStore; it is passed to
    // applicationInjector, the base injector and several factories below.
    this.deviceInfoProvider = new Factory<Logger2>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Logger2 get() {
        Logger2 obj = component.getAccountStore();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // Yields the parent's LogSettings from getSettingsStore; applicationInjector uses it alongside
    // the Logger2 provider.
    this.networkProvider = new Factory<LogSettings>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public LogSettings get() {
        LogSettings obj = component.getSettingsStore();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.userProvider = new Factory<DownloadCleaner>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public DownloadCleaner get() {
        DownloadCleaner obj = component.getNetworkClient();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.sessionProvider = new Factory<MixpanelTracker>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public MixpanelTracker get() {
        MixpanelTracker obj = component.getImageLoader();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.sharedPreferencesProvider = new Factory<SharedPreferences>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public SharedPreferences get() {
        SharedPreferences obj = component.getSharedPreferences2();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // LocalBroadcastManager from the parent; it reaches both the RelayHandler factory and the
    // final injector.
    this.localBroadcastManagerProvider = new Factory<LocalBroadcastManager>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public LocalBroadcastManager get() {
        LocalBroadcastManager obj = component.getLocalBroadcastManager();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.connectivityManagerProvider = new Factory<ConnectivityManager>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ConnectivityManager get() {
        ConnectivityManager obj = component.getConnectivityManager();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.audioManagerProvider = new Factory<AudioManager>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public AudioManager get() {
        AudioManager obj = component.getAudioManager();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.downloadManagerProvider = new Factory<DownloadManager>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public DownloadManager get() {
        DownloadManager obj = component.getDownloadManager();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // The SensorManager from this provider is shared by the base injector and both
    // Optional<Sensor> providers.
    this.sensorManagerProvider = new Factory<SensorManager>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public SensorManager get() {
        SensorManager obj = component.getSensorManager();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // ChimeService from the parent; apart from its getter, the GetVidyoRoomTask factory is the
    // only consumer.
    this.cameraProvider = new Factory<ChimeService>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ChimeService get() {
        ChimeService obj = component.chimeService();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.audioProvider = new Factory<RoomsApi>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public RoomsApi get() {
        RoomsApi obj = component.roomsApi();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.videoProvider = new Factory<ChatApi>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ChatApi get() {
        ChatApi obj = component.chatApi();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.mediaProvider = new Factory<FileService>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public FileService get() {
        FileService obj = component.fileService();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.recorderProvider = new Factory<VidyoApi>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public VidyoApi get() {
        VidyoApi obj = component.vidyoApi();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // Three providers of the same Retrofit type, each bound to a different parent method:
    // chatRetrofit, fileServiceRetrofit and serviceRetrofit. Binding them to the wrong method
    // would still compile.
    this.retrofitProvider = new Factory<Retrofit>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Retrofit get() {
        Retrofit obj = component.chatRetrofit();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.retrofitSecondProvider = new Factory<Retrofit>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Retrofit get() {
        Retrofit obj = component.fileServiceRetrofit();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.retrofitThirdProvider = new Factory<Retrofit>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Retrofit get() {
        Retrofit obj = component.serviceRetrofit();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.accountUtilsProvider = new Factory<FileAttachmentConfigUpdater>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public FileAttachmentConfigUpdater get() {
        FileAttachmentConfigUpdater obj = component.getLoadingNotifier();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.accountManagerProvider = new Factory<AccountManager>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public AccountManager get() {
        AccountManager obj = component.getAccountManager();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.contentResolverProvider = new Factory<ContentResolver>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ContentResolver get() {
        ContentResolver obj = component.contentResolver();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // Must come after networkProvider and deviceInfoProvider are assigned, because create receives
    // the field values at this moment; moved above them, it would be handed null providers. The
    // noOp injector means nothing is injected for ChimeApplication's supertypes.
    this.applicationInjector = ChimeApplicationMembersInjector.create(MembersInjectors.noOp(), networkProvider, deviceInfoProvider);
    this.applicationProvider = new Factory<Application>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Application get() {
        Application obj = component.getApplication2();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.chimeApplicationProvider = new Factory<ChimeApplication>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ChimeApplication get() {
        ChimeApplication obj = component.getChimeApplication();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public MimeTypeMap get() {
        MimeTypeMap obj = component.getMimeTypeMap();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.sdkProvider = new Factory<UploadHelper>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public UploadHelper get() {
        UploadHelper obj = component.getRequestHelper();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.orientationDetectorProvider = new Factory<OrientationDetector>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public OrientationDetector get() {
        OrientationDetector obj = component.getPreferences();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // Yields AppPreferences from the parent's getTokenStore; the base injector receives it.
    this.utilsProvider = new Factory<AppPreferences>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public AppPreferences get() {
        AppPreferences obj = component.getTokenStore();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.chatProvider = new Factory<PresenceCache>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public PresenceCache get() {
        PresenceCache obj = component.getServiceHelper();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    this.handlerProvider = new Factory<Handler>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Handler get() {
        Handler obj = component.getMainHandler();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // Yields the parent's ShakeDetector, which is passed to the base injector together with the
    // AppPreferences, Logger2 and SensorManager providers.
    this.busProvider = new Factory<ShakeDetector>() {
      private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ShakeDetector get() {
        ShakeDetector obj = component.getShakeDetector();
        if (obj == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return obj;
      }
    };
    // Needs utilsProvider, deviceInfoProvider, busProvider and sensorManagerProvider to be set
    // already, so it comes after all the parent-backed providers.
    this.vidyoActivityInjector = BaseActivityMembersInjector.create(MembersInjectors.noOp(), utilsProvider, deviceInfoProvider, busProvider, sensorManagerProvider);
    // Not scoped, so each get() goes through the factory with the Logger2 and ChimeService
    // providers.
    this.chatMessageProvider = GetVidyoRoomTaskFactory.create(MembersInjectors.noOp(), deviceInfoProvider, cameraProvider);
    // vidyoCallbackProvider, vidyoStateProvider, vidyoActivityProvider, the three receiver
    // providers and both sensor providers pass through ScopedProvider.create. The filters, eventBusProvider
    // and notificationProvider are used as their factories return them.
    this.vidyoCallbackProvider = ScopedProvider.create(VidyoActivityViewFactory.create(activityProvider));
    // Needs localBroadcastManagerProvider and the Logger2 provider; the ScopedProvider keeps the
    // first RelayHandler for all later calls.
    this.vidyoStateProvider = ScopedProvider.create(HandlerFactory.create(MembersInjectors.noOp(), localBroadcastManagerProvider, deviceInfoProvider));
    // The names run in reverse: ThirdIntentFilterFactory feeds filterProviderOne and
    // FirstIntentFilterFactory feeds filterProviderThree. This pairing is what reaches the
    // injector's positional arguments.
    this.filterProviderOne = ThirdIntentFilterFactory.create(builder.module);
    this.filterProviderTwo = SecondIntentFilterFactory.create(builder.module);
    this.filterProviderThree = FirstIntentFilterFactory.create(builder.module);
    // Must be assigned before the three receiver providers below, which take it as an argument; it
    // combines the module with the parent-backed Activity provider.
    this.vidyoActivityProvider = ScopedProvider.create(ActivityFactory.create(builder.module, activityProvider));
    this.vidyoReceiverProvider = ScopedProvider.create(StateFactory.create(MembersInjectors.noOp(), vidyoActivityProvider));
    this.audioRouteReceiverProvider = ScopedProvider.create(ActivityEventFactory.create(MembersInjectors.noOp(), deviceInfoProvider, vidyoActivityProvider));
    this.vidyoTaskProvider = ScopedProvider.create(VidyoActivityBundleFactory.create(MembersInjectors.noOp(), vidyoActivityProvider, deviceInfoProvider));
    // Receives only the Context provider; each get() goes to the factory again.
    this.eventBusProvider = RosterUrisFactory.create(contextProvider);
    // Built from the module alone, with no dependency on the parent component.
    this.notificationProvider = WatcherFactory.create(builder.module);
    // Each sensor provider reads the module and the shared SensorManager provider, and scoping
    // keeps one Optional<Sensor> apiece for the component's lifetime.
    this.sensorProviderOne = ScopedProvider.create(PrimarySensorFactory.create(builder.module, sensorManagerProvider));
    this.sensorProviderTwo = ScopedProvider.create(SecondarySensorFactory.create(builder.module, sensorManagerProvider));
    // Arguments are positional and must match VidyoActivityMembersInjector.create. Same-typed
    // arguments, such as the three IntentFilter and the two Optional<Sensor> providers,
    // can be swapped without a compile error, so keep their order. This line reads nearly every
    // field above, so it must stay last.
    this.vidyoActivityInjectorTwo = VidyoActivityMembersInjector.create(vidyoActivityInjector, chatMessageProvider, vidyoCallbackProvider, vidyoStateProvider, filterProviderOne, filterProviderTwo, filterProviderThree, vidyoReceiverProvider, audioRouteReceiverProvider, vidyoTaskProvider, eventBusProvider, orientationDetectorProvider, sessionProvider, notificationProvider, localBroadcastManagerProvider, connectivityManagerProvider, audioManagerProvider, contentResolverProvider, sensorProviderOne, sensorProviderTwo);
  }

  /**
   * Each getter below calls get() on a parent-backed Factory, so it returns the parent's current
   * object or throws NullPointerException if the parent gives null.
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
    return deviceInfoProvider.get();
  }

  @Override
  public LogSettings getSettingsStore() {  
    return networkProvider.get();
  }

  @Override
  public DownloadCleaner getNetworkClient() {  
    return userProvider.get();
  }

  @Override
  public MixpanelTracker getImageLoader() {  
    return sessionProvider.get();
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
    return cameraProvider.get();
  }

  @Override
  public RoomsApi roomsApi() {  
    return audioProvider.get();
  }

  @Override
  public ChatApi chatApi() {  
    return videoProvider.get();
  }

  @Override
  public FileService fileService() {  
    return mediaProvider.get();
  }

  @Override
  public VidyoApi vidyoApi() {  
    return recorderProvider.get();
  }

  /**
   * The three Retrofit getters return whatever the parent's chatRetrofit, fileServiceRetrofit and
   * serviceRetrofit return, in that pairing.
   */
  @Override
  public Retrofit chatRetrofit() {  
    return retrofitProvider.get();
  }

  @Override
  public Retrofit fileServiceRetrofit() {  
    return retrofitSecondProvider.get();
  }

  @Override
  public Retrofit serviceRetrofit() {  
    return retrofitThirdProvider.get();
  }

  @Override
  public FileAttachmentConfigUpdater getLoadingNotifier() {  
    return accountUtilsProvider.get();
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
   * Delegates to applicationInjector, which was built from the LogSettings and Logger2 providers.
   */
  @Override
  public void inject(ChimeApplication application) {  
    applicationInjector.injectMembers(application);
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
    return orientationDetectorProvider.get();
  }

  @Override
  public AppPreferences getTokenStore() {  
    return utilsProvider.get();
  }

  @Override
  public PresenceCache getServiceHelper() {  
    return chatProvider.get();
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
   * Runs the injector assembled last in initialize; its scoped providers hand every call on this
   * component the same callback, handler, receivers, sensors and VidyoActivity.
   */
  @Override
  public void inject(VidyoActivity activity) {  
    vidyoActivityInjectorTwo.injectMembers(activity);
  }

  /**
   * Holds the module and the parent component until build; initialize reads both fields directly.
   */
  public static final class Builder {
    private VidyoActivity.VidyoModule module;

    private ChimeActivity.ActivityComponent component;

    private Builder() {  
    }

    /**
     * A missing module is replaced with a new VidyoModule, while a missing parent component stops
     * the build with IllegalStateException.
     */
    public VidyoActivity.VidyoComponent build() {  
      if (module == null) {
       this.module = new VidyoActivity.VidyoModule();
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerVidyoActivityComponent(this);
    }

    /**
     * Rejects null at once, so build never sees a null component from this setter; returns the
     * builder for chaining.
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
