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
import com.cytaza.chime.activities.ChimeActivity.ActivityComponent;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.OrientationDetector;

import retrofit2.Retrofit;

/**
 * Implements ImageViewActivityComponent by forwarding every getter to the ActivityComponent given
 * to the Builder. No object is cached here: each getter asks the parent component again on every
 * call. The component is built only through builder(), and build() refuses to run without a
 * parent.
 */
public final class ImageViewComponent implements ImageViewActivity.ImageViewActivityComponent {
  private a.b_2<ImageViewActivity> imageViewInjectorProvider;

  private a.b_2<ChimeActivity> imageViewPresenterProvider;

  private c.a.a_2<Activity> activityProvider;

  private c.a.a_2<Context> contextProvider;

  /**
   * Provider field names follow the parent getter they call, not the type they hold. For example,
   * commonHelperProvider yields a Logger2 from getCommonHelper(), and fileUtilsProvider yields
   * AppPreferences from getFileUtils(). Match a field to its getter before renaming or reusing it.
   */
  private c.a.a_2<Logger2> commonHelperProvider;

  private c.a.a_2<LogSettings> commonConfigProvider;

  private c.a.a_2<DownloadCleaner> commonStoreProvider;

  private c.a.a_2<MixpanelTracker> commonUserProvider;

  private c.a.a_2<SharedPreferences> sharedPreferencesProvider;

  private c.a.a_2<android.support.v4.content.i> localBroadcastManagerProvider;

  private c.a.a_2<ConnectivityManager> connectivityManagerProvider;

  private c.a.a_2<AudioManager> audioManagerProvider;

  private c.a.a_2<DownloadManager> downloadManagerProvider;

  private c.a.a_2<SensorManager> sensorManagerProvider;

  private c.a.a_2<ChimeService> sdkAccessProvider;

  private c.a.a_2<RoomsApi> sdkEnginesProvider;

  private c.a.a_2<ChatApi> sdkAnalyticsProvider;

  private c.a.a_2<FileService> sdkStreamProvider;

  private c.a.a_2<VidyoApi> sdkNetworkProvider;

  /**
   * The three Retrofit providers share one type and differ only in the parent getter they call:
   * getRetrofit(), getRetrofitSecond() and getRetrofitThird(). Swapping their assignments would
   * still compile but would hand out the wrong instance.
   */
  private c.a.a_2<Retrofit> retrofitProvider;

  private c.a.a_2<Retrofit> retrofitSecondProvider;

  private c.a.a_2<Retrofit> retrofitThirdProvider;

  private c.a.a_2<FileAttachmentConfigUpdater> authUtilsProvider;

  private c.a.a_2<AccountManager> accountManagerProvider;

  private c.a.a_2<ContentResolver> contentResolverProvider;

  private a.b_2<ChimeApplication> chimeApplicationInjector;

  private c.a.a_2<Application> applicationProvider;

  private c.a.a_2<ChimeApplication> chimeApplicationProvider;

  private c.a.a_2<OrientationDetector> utilsProvider;

  private c.a.a_2<AppPreferences> fileUtilsProvider;

  private c.a.a_2<PresenceCache> eventBusProvider;

  private c.a.a_2<Handler> handlerProvider;

  private c.a.a_2<com.squareup.b.a_2> busProvider;

  private c.a.a_2<MimeTypeMap> mimeTypeMapProvider;

  private c.a.a_2<UploadHelper> sdkHelperProvider;

  /**
   * The constructor is private and is reached only from Builder.build(), which passes itself, so
   * builder is never null here. The assert only runs when assertions are enabled.
   */
  private ImageViewComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point for building the component. Call setAppComponent() before build(), or build()
   * throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Every provider reads builder.appComponent, which build() has already checked is non-null. The
   * order of assignments matters wherever a later factory call takes earlier fields as arguments.
   * Java passes the field's current value, so a field assigned after that call would be passed as
   * null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Each anonymous provider follows this same pattern. It copies the parent component into a
    // final field when it is created, so a later setAppComponent() on the same Builder does not
    // affect an already built component.
    this.activityProvider = new a.a.b_2<Activity>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Activity b() {
        // The parent is asked again on every call to b(). Whatever scoping or reuse applies is
        // decided by the parent, not here.
        Activity activity = this.component.getActivity();
        // A null from the parent is turned into an immediate NullPointerException. Callers of this
        // component therefore never receive null; they get the exception at the point of lookup
        // instead.
        if (activity == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return activity;
      }
    };
    this.contextProvider = new a.a.b_2<Context>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Context b() {
        Context context = this.component.getContext();
        if (context == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return context;
      }
    };
    this.commonHelperProvider = new a.a.b_2<Logger2>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Logger2 b() {
        Logger2 logger2 = this.component.getCommonHelper();
        if (logger2 == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logger2;
      }
    };
    this.commonConfigProvider = new a.a.b_2<LogSettings>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public LogSettings b() {
        LogSettings logSettings = this.component.getCommonConfig();
        if (logSettings == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logSettings;
      }
    };
    this.commonStoreProvider = new a.a.b_2<DownloadCleaner>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public DownloadCleaner b() {
        DownloadCleaner downloadCleaner = this.component.getCommonStore();
        if (downloadCleaner == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return downloadCleaner;
      }
    };
    this.commonUserProvider = new a.a.b_2<MixpanelTracker>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public MixpanelTracker b() {
        MixpanelTracker mixpanelTracker = this.component.getCommonUser();
        if (mixpanelTracker == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return mixpanelTracker;
      }
    };
    this.sharedPreferencesProvider = new a.a.b_2<SharedPreferences>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public SharedPreferences b() {
        SharedPreferences sharedPreferences = this.component.getSharedPreferences();
        if (sharedPreferences == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return sharedPreferences;
      }
    };
    this.localBroadcastManagerProvider = new a.a.b_2<android.support.v4.content.i>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public android.support.v4.content.i b() {
        android.support.v4.content.i localBroadcastManager = this.component.getLocalBroadcastManager();
        if (localBroadcastManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return localBroadcastManager;
      }
    };
    this.connectivityManagerProvider = new a.a.b_2<ConnectivityManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ConnectivityManager b() {
        ConnectivityManager connectivityManager = this.component.getConnectivityManager();
        if (connectivityManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return connectivityManager;
      }
    };
    this.audioManagerProvider = new a.a.b_2<AudioManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public AudioManager b() {
        AudioManager audioManager = this.component.getAudioManager();
        if (audioManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return audioManager;
      }
    };
    this.downloadManagerProvider = new a.a.b_2<DownloadManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public DownloadManager b() {
        DownloadManager downloadManager = this.component.getDownloadManager();
        if (downloadManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return downloadManager;
      }
    };
    this.sensorManagerProvider = new a.a.b_2<SensorManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public SensorManager b() {
        SensorManager sensorManager = this.component.getSensorManager();
        if (sensorManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return sensorManager;
      }
    };
    this.sdkAccessProvider = new a.a.b_2<ChimeService>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ChimeService b() {
        ChimeService chimeService = this.component.getSdkAccess();
        if (chimeService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chimeService;
      }
    };
    this.sdkEnginesProvider = new a.a.b_2<RoomsApi>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public RoomsApi b() {
        RoomsApi roomsApi = this.component.getSdkEngines();
        if (roomsApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return roomsApi;
      }
    };
    this.sdkAnalyticsProvider = new a.a.b_2<ChatApi>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ChatApi b() {
        ChatApi chatApi = this.component.getSdkAnalytics();
        if (chatApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chatApi;
      }
    };
    this.sdkStreamProvider = new a.a.b_2<FileService>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public FileService b() {
        FileService fileService = this.component.getSdkStream();
        if (fileService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return fileService;
      }
    };
    this.sdkNetworkProvider = new a.a.b_2<VidyoApi>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public VidyoApi b() {
        VidyoApi vidyoApi = this.component.getSdkNetwork();
        if (vidyoApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return vidyoApi;
      }
    };
    this.retrofitProvider = new a.a.b_2<Retrofit>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Retrofit b() {
        Retrofit retrofit = this.component.getRetrofit();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.retrofitSecondProvider = new a.a.b_2<Retrofit>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Retrofit b() {
        Retrofit retrofit = this.component.getRetrofitSecond();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.retrofitThirdProvider = new a.a.b_2<Retrofit>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Retrofit b() {
        Retrofit retrofit = this.component.getRetrofitThird();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.authUtilsProvider = new a.a.b_2<FileAttachmentConfigUpdater>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public FileAttachmentConfigUpdater b() {
        FileAttachmentConfigUpdater fileAttachmentConfigUpdater = this.component.getAuthUtils();
        if (fileAttachmentConfigUpdater == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return fileAttachmentConfigUpdater;
      }
    };
    this.accountManagerProvider = new a.a.b_2<AccountManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public AccountManager b() {
        AccountManager accountManager = this.component.getAccountManager();
        if (accountManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return accountManager;
      }
    };
    this.contentResolverProvider = new a.a.b_2<ContentResolver>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ContentResolver b() {
        ContentResolver contentResolver = this.component.getContentResolver();
        if (contentResolver == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return contentResolver;
      }
    };
    // commonConfigProvider and commonHelperProvider are passed by value here. They must already be
    // assigned above this line, or the injector would be created with null in their place.
    this.chimeApplicationInjector = ChimeApplicationMembersInjector.create(((a.a.c_2) null).a(), this.commonConfigProvider, this.commonHelperProvider);
    this.applicationProvider = new a.a.b_2<Application>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Application b() {
        Application application = this.component.getApplication();
        if (application == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return application;
      }
    };
    this.chimeApplicationProvider = new a.a.b_2<ChimeApplication>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ChimeApplication b() {
        ChimeApplication chimeApplication = this.component.getChimeApplication();
        if (chimeApplication == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chimeApplication;
      }
    };
    this.mimeTypeMapProvider = new a.a.b_2<MimeTypeMap>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public MimeTypeMap b() {
        MimeTypeMap mimeTypeMap = this.component.getMimeTypeMap();
        if (mimeTypeMap == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return mimeTypeMap;
      }
    };
    this.sdkHelperProvider = new a.a.b_2<UploadHelper>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public UploadHelper b() {
        UploadHelper uploadHelper = this.component.getSdkHelper();
        if (uploadHelper == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return uploadHelper;
      }
    };
    this.utilsProvider = new a.a.b_2<OrientationDetector>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public OrientationDetector b() {
        OrientationDetector orientationDetector = this.component.getUtils();
        if (orientationDetector == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return orientationDetector;
      }
    };
    this.fileUtilsProvider = new a.a.b_2<AppPreferences>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public AppPreferences b() {
        AppPreferences appPreferences = this.component.getFileUtils();
        if (appPreferences == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return appPreferences;
      }
    };
    this.eventBusProvider = new a.a.b_2<PresenceCache>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public PresenceCache b() {
        PresenceCache presenceCache = this.component.getEventBus();
        if (presenceCache == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return presenceCache;
      }
    };
    this.handlerProvider = new a.a.b_2<Handler>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Handler b() {
        Handler handler = this.component.getHandler();
        if (handler == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return handler;
      }
    };
    this.busProvider = new a.a.b_2<com.squareup.b.a_2>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public com.squareup.b.a_2 b() {
        com.squareup.b.a_2 bus = this.component.getBus();
        if (bus == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return bus;
      }
    };
    // fileUtilsProvider, commonHelperProvider, busProvider and sensorManagerProvider must all be
    // assigned before this line. The factory receives their current values, not the fields
    // themselves.
    this.imageViewPresenterProvider = PresenterFactory.create(((a.a.c_2) null).a(), this.fileUtilsProvider, this.commonHelperProvider, this.busProvider, this.sensorManagerProvider);
    // This must follow the assignment of imageViewPresenterProvider, which it takes as input
    // together with downloadManagerProvider. Reordering these two lines would pass null for the
    // presenter provider.
    this.imageViewInjectorProvider = ImageViewActivityMembersInjector.create(this.imageViewPresenterProvider, this.downloadManagerProvider);
  }

  /**
   * Each getter below simply calls b() on the matching provider. It inherits that provider's
   * behaviour: a fresh lookup in the parent on every call, and a NullPointerException if the
   * parent returns null.
   */
  @Override
  public Activity getActivity() {
    return this.activityProvider.b();
  }

  @Override
  public Context getContext() {
    return this.contextProvider.b();
  }

  @Override
  public Logger2 getCommonHelper() {
    return this.commonHelperProvider.b();
  }

  @Override
  public LogSettings getCommonConfig() {
    return this.commonConfigProvider.b();
  }

  @Override
  public DownloadCleaner getCommonStore() {
    return this.commonStoreProvider.b();
  }

  @Override
  public MixpanelTracker getCommonUser() {
    return this.commonUserProvider.b();
  }

  @Override
  public SharedPreferences getSharedPreferences() {
    return this.sharedPreferencesProvider.b();
  }

  @Override
  public android.support.v4.content.i getLocalBroadcastManager() {
    return this.localBroadcastManagerProvider.b();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return this.connectivityManagerProvider.b();
  }

  @Override
  public AudioManager getAudioManager() {
    return this.audioManagerProvider.b();
  }

  @Override
  public DownloadManager getDownloadManager() {
    return this.downloadManagerProvider.b();
  }

  @Override
  public SensorManager getSensorManager() {
    return this.sensorManagerProvider.b();
  }

  @Override
  public ChimeService getSdkAccess() {
    return this.sdkAccessProvider.b();
  }

  @Override
  public RoomsApi getSdkEngines() {
    return this.sdkEnginesProvider.b();
  }

  @Override
  public ChatApi getSdkAnalytics() {
    return this.sdkAnalyticsProvider.b();
  }

  @Override
  public FileService getSdkStream() {
    return this.sdkStreamProvider.b();
  }

  @Override
  public VidyoApi getSdkNetwork() {
    return this.sdkNetworkProvider.b();
  }

  @Override
  public Retrofit getRetrofit() {
    return this.retrofitProvider.b();
  }

  @Override
  public Retrofit getRetrofitSecond() {
    return this.retrofitSecondProvider.b();
  }

  @Override
  public Retrofit getRetrofitThird() {
    return this.retrofitThirdProvider.b();
  }

  @Override
  public FileAttachmentConfigUpdater getAuthUtils() {
    return this.authUtilsProvider.b();
  }

  @Override
  public AccountManager getAccountManager() {
    return this.accountManagerProvider.b();
  }

  @Override
  public ContentResolver getContentResolver() {
    return this.contentResolverProvider.b();
  }

  /**
   * Hands the given application to chimeApplicationInjector, which was created from the log
   * settings and logger providers. Nothing is returned, and this component keeps no reference to
   * chimeApplication.
   */
  @Override
  public void setChimeApplication(ChimeApplication chimeApplication) {
    this.chimeApplicationInjector.a(chimeApplication);
  }

  @Override
  public Application getApplication() {
    return this.applicationProvider.b();
  }

  @Override
  public ChimeApplication getChimeApplication() {
    return this.chimeApplicationProvider.b();
  }

  @Override
  public MimeTypeMap getMimeTypeMap() {
    return this.mimeTypeMapProvider.b();
  }

  @Override
  public UploadHelper getSdkHelper() {
    return this.sdkHelperProvider.b();
  }

  @Override
  public OrientationDetector getUtils() {
    return this.utilsProvider.b();
  }

  @Override
  public AppPreferences getFileUtils() {
    return this.fileUtilsProvider.b();
  }

  @Override
  public PresenceCache getEventBus() {
    return this.eventBusProvider.b();
  }

  @Override
  public Handler getHandler() {
    return this.handlerProvider.b();
  }

  @Override
  public com.squareup.b.a_2 getBus() {
    return this.busProvider.b();
  }

  /**
   * Hands the activity to imageViewInjectorProvider, which was created from the presenter provider
   * and the download manager provider. This component keeps no reference to imageViewActivity.
   */
  @Override
  public void injectImageViewActivity(ImageViewActivity imageViewActivity) {
    this.imageViewInjectorProvider.a(imageViewActivity);
  }

  /**
   * Collects the parent component and an optional module before build(). The constructor is
   * private, so instances come only from ImageViewComponent.builder().
   */
  public static final class Builder {
    private ImageViewActivity.ImageViewActivityModule activityModule;

    private ActivityComponent appComponent;

    private Builder() {
    }

    /**
     * Returns the interface type rather than ImageViewComponent. Each call creates a new
     * component, so calling build() twice on one Builder gives two independent components sharing
     * the same parent.
     */
    public ImageViewActivity.ImageViewActivityComponent build() {
      // An unset module is filled with a new default instance, so activityModule is never null
      // once build() has run.
      if (this.activityModule == null) {
        this.activityModule = new ImageViewActivity.ImageViewActivityModule();
      }
      // The parent component is mandatory. Without it every provider would copy a null parent and
      // fail on first use, so the failure is moved here with a clearer message.
      if (this.appComponent == null) {
        throw new IllegalStateException("component must be set");
      }
      return new ImageViewComponent(this);
    }

    /**
     * Rejects null at once with a NullPointerException rather than leaving build() to report it
     * later. A second call replaces the earlier component. The method returns this so calls can be
     * chained.
     */
    public Builder setAppComponent(ActivityComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.appComponent = component;
      return this;
    }
  }
}
