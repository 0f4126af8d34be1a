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

import retrofit2.Retrofit;

/**
 * Activity-level component: activity bindings come from the activity module,
 * everything else is delegated to the application component.
 */
public final class ChimeComponent2 implements ChimeActivity.ActivityComponent {

  /**
   * Every field is assigned exactly once, in initialize(), and none is null once the constructor
   * returns.
   */
  private c.a.a_2<Activity> activityProvider;
  private c.a.a_2<Context> contextProvider;
  private c.a.a_2<Logger2> loggerProvider;
  private c.a.a_2<LogSettings> logSettingsProvider;
  private c.a.a_2<DownloadCleaner> downloadCleanerProvider;
  private c.a.a_2<MixpanelTracker> trackerProvider;
  private c.a.a_2<SharedPreferences> preferencesProvider;
  private c.a.a_2<LocalBroadcastManager> localBroadcastManagerProvider;
  private c.a.a_2<ConnectivityManager> connectivityManagerProvider;
  private c.a.a_2<AudioManager> audioManagerProvider;
  private c.a.a_2<DownloadManager> downloadManagerProvider;
  private c.a.a_2<SensorManager> sensorManagerProvider;
  private c.a.a_2<ChimeService> chimeServiceProvider;
  private c.a.a_2<RoomsApi> roomsApiProvider;
  private c.a.a_2<ChatApi> chatApiProvider;
  private c.a.a_2<FileService> fileServiceProvider;
  private c.a.a_2<VidyoApi> vidyoApiProvider;
  private c.a.a_2<Retrofit > retrofitProvider;
  private c.a.a_2<Retrofit> retrofit2Provider;
  private c.a.a_2<Retrofit> retrofit3Provider;
  private c.a.a_2<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;
  private c.a.a_2<AccountManager> accountManagerProvider;
  private c.a.a_2<ContentResolver> contentResolverProvider;
  private a.b_2<ChimeApplication> injectorProvider;
  private c.a.a_2<Application> applicationProvider;
  private c.a.a_2<ChimeApplication> chimeApplicationProvider;
  private c.a.a_2<MimeTypeMap> mimeTypeMapProvider;
  private c.a.a_2<UploadHelper> sdkHttpProvider;
  private c.a.a_2<OrientationDetector> utilsProvider;
  private c.a.a_2<AppPreferences> fileUtilsProvider;
  private c.a.a_2<PresenceCache> settingsProvider;
  private c.a.a_2<Handler> handlerProvider;
  private c.a.a_2<com.squareup.b.a_2> busProvider;

  /**
   * Only reachable through Builder.build(), which has already checked that both module and
   * component are set, so initialize() never sees a missing dependency. The assert runs only when
   * assertions are enabled.
   */
  private ChimeComponent2(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * This is the only way to get a Builder, because its constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * The unchecked warning is suppressed for the provider assignments in this method.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Only the activity, the context and the bus field are built from the activity module. Every
    // other binding is forwarded to the app component.
    this.activityProvider = a.a.d_2.a(ActivityProvider.create(builder.module));
    this.contextProvider = a.a.d_2.a(ContextProvider.create(builder.module));
    this.loggerProvider = new a.a.b_2<Logger2>() {
      // The app component is copied into a final field when this wrapper is created inside
      // initialize(). Later calls to setComponent on the same Builder do not change what this
      // component delegates to. Every wrapper below follows the same pattern.
      private final AppComponent component = builder.component;

      @Override
      public Logger2 b() {
        // Each b() call asks the app component again, and nothing is cached here. Whether the same
        // instance comes back each time is up to the app component.
        Logger2 provided = component.getLogger();
        // A null from the app component fails right here with a fixed message, so the error shows
        // up at lookup time. Without this check the null would travel into the caller and fail
        // later, somewhere unrelated.
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.logSettingsProvider = new a.a.b_2<LogSettings>() {
      private final AppComponent component = builder.component;

      @Override
      public LogSettings b() {
        LogSettings provided = component.getLogSettings();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.downloadCleanerProvider = new a.a.b_2<DownloadCleaner>() {
      private final AppComponent component = builder.component;

      @Override
      public DownloadCleaner b() {
        DownloadCleaner provided = component.getDownloadCleaner();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.trackerProvider = new a.a.b_2<MixpanelTracker>() {
      private final AppComponent component = builder.component;

      @Override
      public MixpanelTracker b() {
        MixpanelTracker provided = component.getTracker();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.preferencesProvider = new a.a.b_2<SharedPreferences>() {
      private final AppComponent component = builder.component;

      @Override
      public SharedPreferences b() {
        SharedPreferences provided = component.getSharedPreferences();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.localBroadcastManagerProvider = new a.a.b_2<LocalBroadcastManager>() {
      private final AppComponent component = builder.component;

      @Override
      public LocalBroadcastManager b() {
        LocalBroadcastManager provided = component.getLocalBroadcastManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.connectivityManagerProvider = new a.a.b_2<ConnectivityManager>() {
      private final AppComponent component = builder.component;

      @Override
      public ConnectivityManager b() {
        ConnectivityManager provided = component.getConnectivityManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.audioManagerProvider = new a.a.b_2<AudioManager>() {
      private final AppComponent component = builder.component;

      @Override
      public AudioManager b() {
        AudioManager provided = component.getAudioManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.downloadManagerProvider = new a.a.b_2<DownloadManager>() {
      private final AppComponent component = builder.component;

      @Override
      public DownloadManager b() {
        DownloadManager provided = component.getDownloadManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.sensorManagerProvider = new a.a.b_2<SensorManager>() {
      private final AppComponent component = builder.component;

      @Override
      public SensorManager b() {
        SensorManager provided = component.getSensorManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.chimeServiceProvider = new a.a.b_2<ChimeService>() {
      private final AppComponent component = builder.component;

      @Override
      public ChimeService b() {
        ChimeService provided = component.getChimeService();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.roomsApiProvider = new a.a.b_2<RoomsApi>() {
      private final AppComponent component = builder.component;

      @Override
      public RoomsApi b() {
        RoomsApi provided = component.getRoomsApi();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.chatApiProvider = new a.a.b_2<ChatApi>() {
      private final AppComponent component = builder.component;

      @Override
      public ChatApi b() {
        ChatApi provided = component.getChatApi();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.fileServiceProvider = new a.a.b_2<FileService>() {
      private final AppComponent component = builder.component;

      @Override
      public FileService b() {
        FileService provided = component.getFileService();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.vidyoApiProvider = new a.a.b_2<VidyoApi>() {
      private final AppComponent component = builder.component;

      @Override
      public VidyoApi b() {
        VidyoApi provided = component.getVidyoApi();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Three providers share the type Retrofit and differ only by the app-component getter they
    // call: getRetrofit, getRetrofitSecondary and getRetrofitTertiary. The compiler cannot catch a
    // swapped getter or field, so keep each pairing intact through getRetrofit(),
    // getRetrofitSecondary() and getRetrofitTertiary().
    this.retrofitProvider = new a.a.b_2<Retrofit>() {
      private final AppComponent component = builder.component;

      @Override
      public Retrofit b() {
        Retrofit provided = component.getRetrofit();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.retrofit2Provider = new a.a.b_2<Retrofit>() {
      private final AppComponent component = builder.component;

      @Override
      public Retrofit b() {
        Retrofit provided = component.getRetrofitSecondary();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.retrofit3Provider = new a.a.b_2<Retrofit>() {
      private final AppComponent component = builder.component;

      @Override
      public Retrofit b() {
        Retrofit provided = component.getRetrofitTertiary();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.fileAttachmentConfigUpdaterProvider = new a.a.b_2<FileAttachmentConfigUpdater>() {
      private final AppComponent component = builder.component;

      @Override
      public FileAttachmentConfigUpdater b() {
        FileAttachmentConfigUpdater provided = component.getFileAttachmentConfigUpdater();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.accountManagerProvider = new a.a.b_2<AccountManager>() {
      private final AppComponent component = builder.component;

      @Override
      public AccountManager b() {
        AccountManager provided = component.getAccountManager();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.contentResolverProvider = new a.a.b_2<ContentResolver>() {
      private final AppComponent component = builder.component;

      @Override
      public ContentResolver b() {
        ContentResolver provided = component.getContentResolver();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // This must stay after the logSettingsProvider and loggerProvider assignments because it
    // receives those fields as arguments. Moved earlier, it would be handed null and inject()
    // would fail.
    this.injectorProvider = ChimeApplicationMembersInjector.create(
        a.a.c_2.a(),
        logSettingsProvider, loggerProvider);
    this.applicationProvider = new a.a.b_2<Application>() {
      private final AppComponent component = builder.component;

      @Override
      public Application b() {
        Application provided = component.getApplication();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.chimeApplicationProvider = new a.a.b_2<ChimeApplication>() {
      private final AppComponent component = builder.component;

      @Override
      public ChimeApplication b() {
        ChimeApplication provided = component.getChimeApplication();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.mimeTypeMapProvider = new a.a.b_2<MimeTypeMap>() {
      private final AppComponent component = builder.component;

      @Override
      public MimeTypeMap b() {
        MimeTypeMap provided = component.getMimeTypeMap();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.sdkHttpProvider = new a.a.b_2<UploadHelper>() {
      private final AppComponent component = builder.component;

      @Override
      public UploadHelper b() {
        // getUploadHelper() returns the result of getRequestHelper() on the app component.
        UploadHelper provided = component.getRequestHelper();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.utilsProvider = new a.a.b_2<OrientationDetector>() {
      private final AppComponent component = builder.component;

      @Override
      public OrientationDetector b() {
        // The field name, the app-component getter and the returned type differ here. The mapping
        // is what the code does: getOrientationDetector() returns the result of getPreferences()
        // on the app component.
        OrientationDetector provided = component.getPreferences();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.fileUtilsProvider = new a.a.b_2<AppPreferences>() {
      private final AppComponent component = builder.component;

      @Override
      public AppPreferences b() {
        // getAppPreferences() returns the result of getTokenStore() on the app component.
        AppPreferences provided = component.getTokenStore();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.settingsProvider = new a.a.b_2<PresenceCache>() {
      private final AppComponent component = builder.component;

      @Override
      public PresenceCache b() {
        // getPresenceCache() returns the result of getServiceHelper() on the app component.
        PresenceCache provided = component.getServiceHelper();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.handlerProvider = new a.a.b_2<Handler>() {
      private final AppComponent component = builder.component;

      @Override
      public Handler b() {
        Handler provided = component.getMainHandler();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Built from the module like the activity and context providers, and exposed through
    // getShakeDetector().
    this.busProvider = a.a.d_2.a(ModuleWatcherProvider.create(builder.module));
  }

  @Override
  public Activity getActivity2() {
    return activityProvider.b();
  }

  @Override
  public Context getContext() {
    return contextProvider.b();
  }

  @Override
  public Logger2 getLogger() {
    return loggerProvider.b();
  }

  @Override
  public LogSettings getLogSettings() {
    return logSettingsProvider.b();
  }

  @Override
  public DownloadCleaner getDownloadCleaner() {
    return downloadCleanerProvider.b();
  }

  @Override
  public MixpanelTracker getTracker() {
    return trackerProvider.b();
  }

  @Override
  public SharedPreferences getSharedPreferences2() {
    return preferencesProvider.b();
  }

  @Override
  public LocalBroadcastManager getLocalBroadcastManager() {
    return localBroadcastManagerProvider.b();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return connectivityManagerProvider.b();
  }

  @Override
  public AudioManager getAudioManager() {
    return audioManagerProvider.b();
  }

  @Override
  public DownloadManager getDownloadManager() {
    return downloadManagerProvider.b();
  }

  @Override
  public SensorManager getSensorManager() {
    return sensorManagerProvider.b();
  }

  @Override
  public ChimeService getChimeService() {
    return chimeServiceProvider.b();
  }

  @Override
  public RoomsApi getRoomsApi() {
    return roomsApiProvider.b();
  }

  @Override
  public ChatApi getChatApi() {
    return chatApiProvider.b();
  }

  @Override
  public FileService fileServiceApi() {
    return fileServiceProvider.b();
  }

  @Override
  public VidyoApi getVidyoApi() {
    return vidyoApiProvider.b();
  }

  @Override
  public Retrofit getRetrofit() {
    return retrofitProvider.b();
  }

  @Override
  public Retrofit getRetrofitSecondary() {
    return retrofit2Provider.b();
  }

  @Override
  public Retrofit getRetrofitTertiary() {
    return retrofit3Provider.b();
  }

  @Override
  public FileAttachmentConfigUpdater getFileAttachmentConfigUpdater() {
    return fileAttachmentConfigUpdaterProvider.b();
  }

  @Override
  public AccountManager getAccountManager() {
    return accountManagerProvider.b();
  }

  @Override
  public ContentResolver contentResolver() {
    return contentResolverProvider.b();
  }

  /**
   * Fills the application's members through the injector built in initialize(). That injector
   * draws on the log settings and logger providers, so each injection gets whatever the app
   * component returns at that moment.
   */
  @Override
  public void inject(ChimeApplication application) {
    injectorProvider.a(application);
  }

  @Override
  public Application getApplication2() {
    return applicationProvider.b();
  }

  @Override
  public ChimeApplication getChimeApplication() {
    return chimeApplicationProvider.b();
  }

  @Override
  public MimeTypeMap getMimeTypeMap() {
    return mimeTypeMapProvider.b();
  }

  @Override
  public UploadHelper getUploadHelper() {
    return sdkHttpProvider.b();
  }

  @Override
  public OrientationDetector getOrientationDetector() {
    return utilsProvider.b();
  }

  @Override
  public AppPreferences getAppPreferences() {
    return fileUtilsProvider.b();
  }

  @Override
  public PresenceCache getPresenceCache() {
    return settingsProvider.b();
  }

  @Override
  public Handler getMainHandler() {
    return handlerProvider.b();
  }

  @Override
  public com.squareup.b.a_2 getShakeDetector() {
    return busProvider.b();
  }

  public static final class Builder {
    private ChimeActivity.ActivityModule module;
    private AppComponent component;

    private Builder() {
    }

    /**
     * Both inputs are required. The setters reject null, but a setter that is never called leaves
     * its field null, so the check has to happen here. A missing module or component raises
     * IllegalStateException before any component is created.
     */
    public ChimeActivity.ActivityComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      // The new component reads this builder only during construction. After that, changing the
      // builder has no effect on the component.
      return new ChimeComponent2(this);
    }

    /**
     * Null is rejected immediately with an exception naming the argument. A second call replaces
     * the earlier module. Returns this so calls can be chained.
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
     * Null is rejected immediately with an exception naming the argument. A second call before
     * build() replaces the earlier component. Returns this so calls can be chained.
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
