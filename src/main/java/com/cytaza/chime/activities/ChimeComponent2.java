/*
 * Supplies an activity's dependencies through one component object. The activity, a context and a
 * ShakeDetector come from the activity module and are cached per component instance, while every
 * other getter forwards to the same-named method of the application component. A caller gets a
 * Builder from builder(), sets both the module and the app component, then calls build(). The
 * private constructor runs initialize once, and it fills every provider field before any getter
 * can be reached. Each getter calls get() on its provider field, so those fields are the only
 * state. inject(ChimeApplication) runs a members injector assembled from two of the forwarding
 * providers.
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
import com.cytaza.chime.ChimeApplication.AppComponent;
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
import dagger.internal.ScopedProvider;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Activity-level component: activity bindings come from the activity module,
 * everything else is delegated to the application component.
 */
public final class ChimeComponent2 implements ChimeActivity.ActivityComponent {

  /**
   * Backed by a ScopedProvider, so every getActivity2 call on one component yields the first
   * Activity produced from the module.
   */
  private Provider<Activity> activityProvider;
  private Provider<Context> contextProvider;
  /**
   * From here through handlerProvider, each field is a forwarding factory built in initialize. Map
   * a field to its getter by the app-component call inside its factory, not by the field name or
   * type.
   */
  private Provider<Logger2> loggerProvider;
  private Provider<LogSettings> logSettingsProvider;
  private Provider<DownloadCleaner> downloadCleanerProvider;
  private Provider<MixpanelTracker> trackerProvider;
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
   * retrofitProvider backs serviceRetrofit(), retrofit2Provider backs chatRetrofit() and
   * retrofit3Provider backs fileServiceRetrofit().
   */
  private Provider<Retrofit > retrofitProvider;
  private Provider<Retrofit> retrofit2Provider;
  private Provider<Retrofit> retrofit3Provider;
  private Provider<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;
  private Provider<AccountManager> accountManagerProvider;
  private Provider<ContentResolver> contentResolverProvider;
  /**
   * Not a Provider: it writes into an existing ChimeApplication instead of returning a value, and
   * only inject uses it.
   */
  private MembersInjector<ChimeApplication> injectorProvider;
  private Provider<Application> applicationProvider;
  private Provider<ChimeApplication> chimeApplicationProvider;
  private Provider<MimeTypeMap> mimeTypeMapProvider;
  private Provider<UploadHelper> sdkHttpProvider;
  private Provider<OrientationDetector> utilsProvider;
  /**
   * Despite its name, this field holds AppPreferences and serves getTokenStore(); utilsProvider
   * above serves getPreferences() with an OrientationDetector.
   */
  private Provider<AppPreferences> fileUtilsProvider;
  private Provider<PresenceCache> settingsProvider;
  private Provider<Handler> handlerProvider;
  /**
   * Cached per component like activityProvider; getShakeDetector reads it.
   */
  private Provider<ShakeDetector> busProvider;

  /**
   * Only Builder.build calls this, after it has rejected a missing module or component. The assert
   * restates that builder is non-null, and the JVM checks it only when assertions are enabled.
   */
  private ChimeComponent2(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a new, empty Builder on each call, so two callers never share half-filled settings.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns every provider field exactly once. Order matters where one field is built from others:
   * injectorProvider receives logSettingsProvider and loggerProvider, so both must be assigned
   * above it. Otherwise it would get null fields.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // With ScopedProvider, the module-backed provider runs on the first get() only. Later calls on
    // this component return that same Activity, while a component built for another activity gets
    // its own.
    this.activityProvider = ScopedProvider.create(ActivityProvider.create(builder.module));
    // Same caching as the activity: one Context per component instance, produced from the module
    // held by the builder.
    this.contextProvider = ScopedProvider.create(ContextProvider.create(builder.module));
    // Each forwarding factory copies builder.component into its own final field when it is
    // created. Calling setComponent again on the same Builder afterwards therefore does not change
    // an already built component.
    this.loggerProvider = new Factory<Logger2>() {
      private final AppComponent component = builder.component;

      @Override
      public Logger2 get() {
        // Each get() call asks the app component again, and nothing is cached here. Whether the same
        // instance comes back each time is up to the app component.
        Logger2 provided = component.getAccountStore();
        // A null from the app component fails here with NullPointerException at lookup time,
        // instead of passing null on to code that expects a Logger2. Every forwarding factory
        // below repeats this check.
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.logSettingsProvider = new Factory<LogSettings>() {
      private final AppComponent component = builder.component;

      @Override
      public LogSettings get() {
        LogSettings provided = component.getSettingsStore();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.downloadCleanerProvider = new Factory<DownloadCleaner>() {
      private final AppComponent component = builder.component;

      @Override
      public DownloadCleaner get() {
        DownloadCleaner provided = component.getNetworkClient();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.trackerProvider = new Factory<MixpanelTracker>() {
      private final AppComponent component = builder.component;

      @Override
      public MixpanelTracker get() {
        MixpanelTracker provided = component.getImageLoader();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.preferencesProvider = new Factory<SharedPreferences>() {
      private final AppComponent component = builder.component;

      @Override
      public SharedPreferences get() {
        SharedPreferences provided = component.getSharedPreferences2();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.localBroadcastManagerProvider = new Factory<LocalBroadcastManager>() {
      private final AppComponent component = builder.component;

      @Override
      public LocalBroadcastManager get() {
        LocalBroadcastManager provided = component.getLocalBroadcastManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.connectivityManagerProvider = new Factory<ConnectivityManager>() {
      private final AppComponent component = builder.component;

      @Override
      public ConnectivityManager get() {
        ConnectivityManager provided = component.getConnectivityManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.audioManagerProvider = new Factory<AudioManager>() {
      private final AppComponent component = builder.component;

      @Override
      public AudioManager get() {
        AudioManager provided = component.getAudioManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.downloadManagerProvider = new Factory<DownloadManager>() {
      private final AppComponent component = builder.component;

      @Override
      public DownloadManager get() {
        DownloadManager provided = component.getDownloadManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.sensorManagerProvider = new Factory<SensorManager>() {
      private final AppComponent component = builder.component;

      @Override
      public SensorManager get() {
        SensorManager provided = component.getSensorManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // chimeService, roomsApi, chatApi, fileService and vidyoApi have no get prefix on either side.
    // Each factory calls the app-component method with the exact name of the getter it serves.
    this.chimeServiceProvider = new Factory<ChimeService>() {
      private final AppComponent component = builder.component;

      @Override
      public ChimeService get() {
        ChimeService provided = component.chimeService();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.roomsApiProvider = new Factory<RoomsApi>() {
      private final AppComponent component = builder.component;

      @Override
      public RoomsApi get() {
        RoomsApi provided = component.roomsApi();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.chatApiProvider = new Factory<ChatApi>() {
      private final AppComponent component = builder.component;

      @Override
      public ChatApi get() {
        ChatApi provided = component.chatApi();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.fileServiceProvider = new Factory<FileService>() {
      private final AppComponent component = builder.component;

      @Override
      public FileService get() {
        FileService provided = component.fileService();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.vidyoApiProvider = new Factory<VidyoApi>() {
      private final AppComponent component = builder.component;

      @Override
      public VidyoApi get() {
        VidyoApi provided = component.vidyoApi();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Three providers share the type Retrofit and differ only by the app-component getter they
    // call: serviceRetrofit, chatRetrofit and fileServiceRetrofit. The compiler cannot catch a
    // swapped getter or field, so keep each pairing intact through serviceRetrofit(),
    // chatRetrofit() and fileServiceRetrofit().
    this.retrofitProvider = new Factory<Retrofit>() {
      private final AppComponent component = builder.component;

      @Override
      public Retrofit get() {
        Retrofit provided = component.serviceRetrofit();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.retrofit2Provider = new Factory<Retrofit>() {
      private final AppComponent component = builder.component;

      @Override
      public Retrofit get() {
        Retrofit provided = component.chatRetrofit();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.retrofit3Provider = new Factory<Retrofit>() {
      private final AppComponent component = builder.component;

      @Override
      public Retrofit get() {
        Retrofit provided = component.fileServiceRetrofit();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The app-component method called is getLoadingNotifier, and the type returned is
    // FileAttachmentConfigUpdater. Keep that pairing when editing, because the getter below must
    // match the interface signature.
    this.fileAttachmentConfigUpdaterProvider = new Factory<FileAttachmentConfigUpdater>() {
      private final AppComponent component = builder.component;

      @Override
      public FileAttachmentConfigUpdater get() {
        FileAttachmentConfigUpdater provided = component.getLoadingNotifier();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.accountManagerProvider = new Factory<AccountManager>() {
      private final AppComponent component = builder.component;

      @Override
      public AccountManager get() {
        AccountManager provided = component.getAccountManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.contentResolverProvider = new Factory<ContentResolver>() {
      private final AppComponent component = builder.component;

      @Override
      public ContentResolver get() {
        ContentResolver provided = component.contentResolver();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The injector is given the provider objects, not values taken from them. What it injects is
    // whatever the app component returns when those providers are queried, and those providers are
    // the null-checking factories defined above.
    this.injectorProvider = ChimeApplicationMembersInjector.create(
        MembersInjectors.noOp(),
        logSettingsProvider, loggerProvider);
    // Application and ChimeApplication are looked up through two separate app-component getters.
    // Nothing here assumes they are the same object.
    this.applicationProvider = new Factory<Application>() {
      private final AppComponent component = builder.component;

      @Override
      public Application get() {
        Application provided = component.getApplication2();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.chimeApplicationProvider = new Factory<ChimeApplication>() {
      private final AppComponent component = builder.component;

      @Override
      public ChimeApplication get() {
        ChimeApplication provided = component.getChimeApplication();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
      private final AppComponent component = builder.component;

      @Override
      public MimeTypeMap get() {
        MimeTypeMap provided = component.getMimeTypeMap();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.sdkHttpProvider = new Factory<UploadHelper>() {
      private final AppComponent component = builder.component;

      @Override
      public UploadHelper get() {
        UploadHelper provided = component.getRequestHelper();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.utilsProvider = new Factory<OrientationDetector>() {
      private final AppComponent component = builder.component;

      @Override
      public OrientationDetector get() {
        OrientationDetector provided = component.getPreferences();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.fileUtilsProvider = new Factory<AppPreferences>() {
      private final AppComponent component = builder.component;

      @Override
      public AppPreferences get() {
        AppPreferences provided = component.getTokenStore();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.settingsProvider = new Factory<PresenceCache>() {
      private final AppComponent component = builder.component;

      @Override
      public PresenceCache get() {
        PresenceCache provided = component.getServiceHelper();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The Handler is whatever getMainHandler on the app component returns. This component neither
    // creates nor caches one.
    this.handlerProvider = new Factory<Handler>() {
      private final AppComponent component = builder.component;

      @Override
      public Handler get() {
        Handler provided = component.getMainHandler();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Same per-component caching as activityProvider: the ShakeDetector is created from the module
    // on the first getShakeDetector() and reused afterwards. It is assigned last, and nothing in
    // initialize reads it.
    this.busProvider = ScopedProvider.create(ModuleWatcherProvider.create(builder.module));
  }

  /**
   * The getters add no logic; caching and null checks live entirely in the providers. For example,
   * two getActivity2 calls on one component return one instance, while two getAccountStore calls
   * ask the app component twice.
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
    return trackerProvider.get();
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
   * This getter and the next two all return Retrofit and are told apart only by which provider
   * field they read. A swap here would still compile.
   */
  @Override
  public Retrofit serviceRetrofit() {
    return retrofitProvider.get();
  }

  @Override
  public Retrofit chatRetrofit() {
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
   * Fills fields of the given ChimeApplication through injectorProvider. It returns nothing and
   * creates no new instance.
   */
  @Override
  public void inject(ChimeApplication application) {
    injectorProvider.injectMembers(application);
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
    return sdkHttpProvider.get();
  }

  @Override
  public OrientationDetector getPreferences() {
    return utilsProvider.get();
  }

  @Override
  public AppPreferences getTokenStore() {
    return fileUtilsProvider.get();
  }

  @Override
  public PresenceCache getServiceHelper() {
    return settingsProvider.get();
  }

  @Override
  public Handler getMainHandler() {
    return handlerProvider.get();
  }

  /**
   * Backed by the cached busProvider, so each component hands out one ShakeDetector.
   */
  @Override
  public ShakeDetector getShakeDetector() {
    return busProvider.get();
  }

  /**
   * Collects the two inputs a component needs. build can be called more than once, and each call
   * creates a separate component with its own cached activity, context and ShakeDetector.
   */
  public static final class Builder {
    private ChimeActivity.ActivityModule module;
    private AppComponent component;

    /**
     * Private, so a builder can only come from ChimeComponent2.builder().
     */
    private Builder() {
    }

    /**
     * Both checks run before construction, so initialize never sees a null module or component.
     * For example, calling setModule alone and then build() throws IllegalStateException with
     * "component must be set".
     */
    public ChimeActivity.ActivityComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new ChimeComponent2(this);
    }

    /**
     * Rejects null at once with a NullPointerException naming the argument, so the error points at
     * the setter rather than surfacing later at build(). Calling it twice keeps the last module.
     */
    public Builder setModule(ChimeActivity.ActivityModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      } else {
        this.module = module;
        return this;
      }
    }

    /**
     * Same null rule as setModule. The component kept here is the one each forwarding factory
     * copies when build runs initialize.
     */
    public Builder setComponent(AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      } else {
        this.component = component;
        return this;
      }
    }
  }
}
