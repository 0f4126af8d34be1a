/*
 * Exposes the objects held by a parent ActivityComponent through the
 * ImageViewActivity.ImageViewComponent interface, and injects fields into a ChimeApplication or an
 * ImageViewActivity. A Builder takes the parent component, and the private constructor runs
 * initialize once. Initialize wraps each parent getter in a Factory that asks the parent again on
 * every get() and rejects null. The component's own getters read straight through those factories.
 * Two Dagger MembersInjector chains, built from a subset of the same factories, do the field
 * injection. The only state is the provider fields written during construction, and nothing is
 * cached here.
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
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class ImageViewComponent implements ImageViewActivity.ImageViewComponent {
  /**
   * Injector behind inject(ImageViewActivity). It wraps imageViewPresenterProvider and
   * downloadManagerProvider, so it is assigned last in initialize, after both of those exist.
   */
  private MembersInjector<ImageViewActivity> imageViewInjectorProvider;

  /**
   * Injector for the ChimeActivity-level fields. This file never exposes it directly; it is only
   * passed into the ImageViewActivity injector, so changing its inputs changes what every injected
   * image view activity receives.
   */
  private MembersInjector<ChimeActivity> imageViewPresenterProvider;

  /**
   * Each Provider and MembersInjector field is assigned once, inside initialize, and no method
   * here reassigns it afterwards.
   */
  private Provider<Activity> activityProvider;

  private Provider<Context> contextProvider;

  /**
   * Provider field names follow the parent getter they call, not the type they hold. For example,
   * commonHelperProvider yields a Logger2 from getAccountStore(), and fileUtilsProvider yields
   * AppPreferences from getTokenStore(). Match a field to its getter before renaming or reusing it.
   */
  private Provider<Logger2> commonHelperProvider;

  /**
   * Besides backing getSettingsStore(), this provider is handed with commonHelperProvider to the
   * ChimeApplication injector. inject(ChimeApplication) is therefore given the LogSettings from
   * the parent's getSettingsStore() and the Logger2 from its getAccountStore().
   */
  private Provider<LogSettings> commonConfigProvider;

  private Provider<DownloadCleaner> commonStoreProvider;

  private Provider<MixpanelTracker> commonUserProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  private Provider<ConnectivityManager> connectivityManagerProvider;

  private Provider<AudioManager> audioManagerProvider;

  /**
   * The only provider handed directly to the ImageViewActivity injector. The other inputs reach
   * that injector through the ChimeActivity injector in imageViewPresenterProvider.
   */
  private Provider<DownloadManager> downloadManagerProvider;

  /**
   * One of the four inputs to the ChimeActivity injector, alongside fileUtilsProvider,
   * commonHelperProvider and busProvider.
   */
  private Provider<SensorManager> sensorManagerProvider;

  private Provider<ChimeService> sdkAccessProvider;

  private Provider<RoomsApi> sdkEnginesProvider;

  private Provider<ChatApi> sdkAnalyticsProvider;

  private Provider<FileService> sdkStreamProvider;

  private Provider<VidyoApi> sdkNetworkProvider;

  /**
   * The three Retrofit providers share one type and differ only in the parent getter they call:
   * serviceRetrofit(), chatRetrofit() and fileServiceRetrofit(). Swapping their assignments would
   * still compile but would hand out the wrong instance.
   */
  private Provider<Retrofit> retrofitProvider;

  private Provider<Retrofit> retrofitSecondProvider;

  private Provider<Retrofit> retrofitThirdProvider;

  private Provider<FileAttachmentConfigUpdater> authUtilsProvider;

  private Provider<AccountManager> accountManagerProvider;

  private Provider<ContentResolver> contentResolverProvider;

  /**
   * Created from commonConfigProvider and commonHelperProvider, so it can only be built after
   * those two factories are in place.
   */
  private MembersInjector<ChimeApplication> chimeApplicationInjector;

  private Provider<Application> applicationProvider;

  private Provider<ChimeApplication> chimeApplicationProvider;

  private Provider<OrientationDetector> utilsProvider;

  private Provider<AppPreferences> fileUtilsProvider;

  private Provider<PresenceCache> eventBusProvider;

  private Provider<Handler> handlerProvider;

  /**
   * Yields the ShakeDetector from the parent's getShakeDetector(). It is one of the four providers
   * given to the ChimeActivity injector.
   */
  private Provider<ShakeDetector> busProvider;

  private Provider<MimeTypeMap> mimeTypeMapProvider;

  private Provider<UploadHelper> sdkHelperProvider;

  /**
   * Private, so instances come only from Builder.build(), which has already refused a missing
   * parent. The assert runs only when assertions are enabled, so it is not the check callers rely
   * on.
   */
  private ImageViewComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a new, empty Builder on each call. setAppComponent must be called on it before
   * build(), or build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each anonymous Factory copies builder.appComponent into its own final field here. If the same
   * Builder is later given another parent and built again, the result is a second component, and
   * this one keeps the parent it started with. Order matters only for the three injector
   * assignments: each reads provider fields that must already hold their factories.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // All factories share one shape: call one parent getter, throw NullPointerException if it
    // returned null, otherwise return the value. The parent is only called inside get(), so a
    // parent that returns null fails at the first lookup or injection, not when the component is
    // built.
    this.activityProvider = new Factory<Activity>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Activity get() {
        // The parent is asked again on every call to get(). Whatever scoping or reuse applies is
        // decided by the parent, not here.
        Activity activity = this.component.getActivity2();
        // Example: if the parent's getActivity2() returns null, both activityProvider.get() and
        // this component's getActivity2() throw with the message below, rather than passing null
        // on to the caller.
        if (activity == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return activity;
      }
    };
    this.contextProvider = new Factory<Context>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Context get() {
        Context context = this.component.getContext();
        if (context == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return context;
      }
    };
    this.commonHelperProvider = new Factory<Logger2>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Logger2 get() {
        // This Logger2 is what every Logger2 consumer in this file receives: the getAccountStore()
        // getter, the ChimeApplication injector and the ChimeActivity injector.
        Logger2 logger2 = this.component.getAccountStore();
        if (logger2 == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logger2;
      }
    };
    this.commonConfigProvider = new Factory<LogSettings>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public LogSettings get() {
        LogSettings logSettings = this.component.getSettingsStore();
        if (logSettings == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logSettings;
      }
    };
    this.commonStoreProvider = new Factory<DownloadCleaner>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public DownloadCleaner get() {
        // The parent's getNetworkClient() supplies the DownloadCleaner, and this component's
        // getter of the same name returns it unchanged.
        DownloadCleaner downloadCleaner = this.component.getNetworkClient();
        if (downloadCleaner == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return downloadCleaner;
      }
    };
    this.commonUserProvider = new Factory<MixpanelTracker>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public MixpanelTracker get() {
        MixpanelTracker mixpanelTracker = this.component.getImageLoader();
        if (mixpanelTracker == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return mixpanelTracker;
      }
    };
    this.sharedPreferencesProvider = new Factory<SharedPreferences>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public SharedPreferences get() {
        SharedPreferences sharedPreferences = this.component.getSharedPreferences2();
        if (sharedPreferences == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return sharedPreferences;
      }
    };
    this.localBroadcastManagerProvider = new Factory<LocalBroadcastManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public LocalBroadcastManager get() {
        LocalBroadcastManager localBroadcastManager = this.component.getLocalBroadcastManager();
        if (localBroadcastManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return localBroadcastManager;
      }
    };
    this.connectivityManagerProvider = new Factory<ConnectivityManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ConnectivityManager get() {
        ConnectivityManager connectivityManager = this.component.getConnectivityManager();
        if (connectivityManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return connectivityManager;
      }
    };
    this.audioManagerProvider = new Factory<AudioManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public AudioManager get() {
        AudioManager audioManager = this.component.getAudioManager();
        if (audioManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return audioManager;
      }
    };
    this.downloadManagerProvider = new Factory<DownloadManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public DownloadManager get() {
        DownloadManager downloadManager = this.component.getDownloadManager();
        if (downloadManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return downloadManager;
      }
    };
    this.sensorManagerProvider = new Factory<SensorManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public SensorManager get() {
        SensorManager sensorManager = this.component.getSensorManager();
        if (sensorManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return sensorManager;
      }
    };
    this.sdkAccessProvider = new Factory<ChimeService>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ChimeService get() {
        // Unlike most pairs here, the parent getter chimeService() is named after the type it
        // returns. Only the field name sdkAccessProvider departs from it.
        ChimeService chimeService = this.component.chimeService();
        if (chimeService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chimeService;
      }
    };
    this.sdkEnginesProvider = new Factory<RoomsApi>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public RoomsApi get() {
        RoomsApi roomsApi = this.component.roomsApi();
        if (roomsApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return roomsApi;
      }
    };
    this.sdkAnalyticsProvider = new Factory<ChatApi>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ChatApi get() {
        ChatApi chatApi = this.component.chatApi();
        if (chatApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chatApi;
      }
    };
    this.sdkStreamProvider = new Factory<FileService>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public FileService get() {
        FileService fileService = this.component.fileService();
        if (fileService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return fileService;
      }
    };
    this.sdkNetworkProvider = new Factory<VidyoApi>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public VidyoApi get() {
        VidyoApi vidyoApi = this.component.vidyoApi();
        if (vidyoApi == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return vidyoApi;
      }
    };
    this.retrofitProvider = new Factory<Retrofit>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Retrofit get() {
        Retrofit retrofit = this.component.serviceRetrofit();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.retrofitSecondProvider = new Factory<Retrofit>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Retrofit get() {
        Retrofit retrofit = this.component.chatRetrofit();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.retrofitThirdProvider = new Factory<Retrofit>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Retrofit get() {
        Retrofit retrofit = this.component.fileServiceRetrofit();
        if (retrofit == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return retrofit;
      }
    };
    this.authUtilsProvider = new Factory<FileAttachmentConfigUpdater>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public FileAttachmentConfigUpdater get() {
        // The FileAttachmentConfigUpdater comes from the parent's getLoadingNotifier(). Neither
        // that getter name nor the field name authUtilsProvider matches the type, so trace any
        // change through this line.
        FileAttachmentConfigUpdater fileAttachmentConfigUpdater = this.component.getLoadingNotifier();
        if (fileAttachmentConfigUpdater == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return fileAttachmentConfigUpdater;
      }
    };
    this.accountManagerProvider = new Factory<AccountManager>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public AccountManager get() {
        AccountManager accountManager = this.component.getAccountManager();
        if (accountManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return accountManager;
      }
    };
    this.contentResolverProvider = new Factory<ContentResolver>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ContentResolver get() {
        ContentResolver contentResolver = this.component.contentResolver();
        if (contentResolver == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return contentResolver;
      }
    };
    // MembersInjectors.noOp() is the supertype injector, so nothing is layered underneath
    // ChimeApplicationMembersInjector. This line must stay after the commonConfigProvider and
    // commonHelperProvider assignments. Placed earlier, it would read both fields while they still
    // hold null.
    this.chimeApplicationInjector = ChimeApplicationMembersInjector.create(MembersInjectors.noOp(), this.commonConfigProvider, this.commonHelperProvider);
    this.applicationProvider = new Factory<Application>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Application get() {
        Application application = this.component.getApplication2();
        if (application == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return application;
      }
    };
    this.chimeApplicationProvider = new Factory<ChimeApplication>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ChimeApplication get() {
        // getChimeApplication() and getApplication2() are separate parent calls. Nothing in this
        // file assumes they return the same object.
        ChimeApplication chimeApplication = this.component.getChimeApplication();
        if (chimeApplication == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return chimeApplication;
      }
    };
    this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public MimeTypeMap get() {
        MimeTypeMap mimeTypeMap = this.component.getMimeTypeMap();
        if (mimeTypeMap == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return mimeTypeMap;
      }
    };
    this.sdkHelperProvider = new Factory<UploadHelper>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public UploadHelper get() {
        UploadHelper uploadHelper = this.component.getRequestHelper();
        if (uploadHelper == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return uploadHelper;
      }
    };
    this.utilsProvider = new Factory<OrientationDetector>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public OrientationDetector get() {
        // The parent's getPreferences() returns an OrientationDetector. Match on the getter and
        // not on either name.
        OrientationDetector orientationDetector = this.component.getPreferences();
        if (orientationDetector == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return orientationDetector;
      }
    };
    this.fileUtilsProvider = new Factory<AppPreferences>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public AppPreferences get() {
        AppPreferences appPreferences = this.component.getTokenStore();
        if (appPreferences == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return appPreferences;
      }
    };
    this.eventBusProvider = new Factory<PresenceCache>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public PresenceCache get() {
        // The PresenceCache stored in eventBusProvider comes from the parent's getServiceHelper().
        PresenceCache presenceCache = this.component.getServiceHelper();
        if (presenceCache == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return presenceCache;
      }
    };
    this.handlerProvider = new Factory<Handler>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public Handler get() {
        Handler handler = this.component.getMainHandler();
        if (handler == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return handler;
      }
    };
    this.busProvider = new Factory<ShakeDetector>() {
      private final ActivityComponent component = builder.appComponent;

      @Override
      public ShakeDetector get() {
        ShakeDetector bus = this.component.getShakeDetector();
        if (bus == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return bus;
      }
    };
    // Builds the ChimeActivity-level injector from four providers, all assigned above. Java reads
    // each field's current value at this point, so moving this line earlier would pass null for
    // any field not yet assigned.
    this.imageViewPresenterProvider = BaseActivityMembersInjector.create(MembersInjectors.noOp(), this.fileUtilsProvider, this.commonHelperProvider, this.busProvider, this.sensorManagerProvider);
    // Passes imageViewPresenterProvider in as the first argument and adds downloadManagerProvider.
    // It therefore has to run after the line above, or it would receive a null ChimeActivity
    // injector.
    this.imageViewInjectorProvider = ImageViewActivityMembersInjector.create(this.imageViewPresenterProvider, this.downloadManagerProvider);
  }

  /**
   * Each getter below simply calls get() on the matching provider. It inherits that provider's
   * behaviour: a fresh lookup in the parent on every call, and a NullPointerException if the
   * parent returns null.
   */
  @Override
  public Activity getActivity2() {
    return this.activityProvider.get();
  }

  @Override
  public Context getContext() {
    return this.contextProvider.get();
  }

  @Override
  public Logger2 getAccountStore() {
    return this.commonHelperProvider.get();
  }

  @Override
  public LogSettings getSettingsStore() {
    return this.commonConfigProvider.get();
  }

  @Override
  public DownloadCleaner getNetworkClient() {
    return this.commonStoreProvider.get();
  }

  @Override
  public MixpanelTracker getImageLoader() {
    return this.commonUserProvider.get();
  }

  @Override
  public SharedPreferences getSharedPreferences2() {
    return this.sharedPreferencesProvider.get();
  }

  @Override
  public LocalBroadcastManager getLocalBroadcastManager() {
    return this.localBroadcastManagerProvider.get();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return this.connectivityManagerProvider.get();
  }

  @Override
  public AudioManager getAudioManager() {
    return this.audioManagerProvider.get();
  }

  @Override
  public DownloadManager getDownloadManager() {
    return this.downloadManagerProvider.get();
  }

  @Override
  public SensorManager getSensorManager() {
    return this.sensorManagerProvider.get();
  }

  @Override
  public ChimeService chimeService() {
    return this.sdkAccessProvider.get();
  }

  @Override
  public RoomsApi roomsApi() {
    return this.sdkEnginesProvider.get();
  }

  @Override
  public ChatApi chatApi() {
    return this.sdkAnalyticsProvider.get();
  }

  @Override
  public FileService fileService() {
    return this.sdkStreamProvider.get();
  }

  @Override
  public VidyoApi vidyoApi() {
    return this.sdkNetworkProvider.get();
  }

  @Override
  public Retrofit serviceRetrofit() {
    return this.retrofitProvider.get();
  }

  @Override
  public Retrofit chatRetrofit() {
    return this.retrofitSecondProvider.get();
  }

  @Override
  public Retrofit fileServiceRetrofit() {
    return this.retrofitThirdProvider.get();
  }

  @Override
  public FileAttachmentConfigUpdater getLoadingNotifier() {
    return this.authUtilsProvider.get();
  }

  @Override
  public AccountManager getAccountManager() {
    return this.accountManagerProvider.get();
  }

  @Override
  public ContentResolver contentResolver() {
    return this.contentResolverProvider.get();
  }

  @Override
  public void inject(ChimeApplication chimeApplication) {
    // Fills the given ChimeApplication through chimeApplicationInjector. Java picks this overload
    // or inject(ImageViewActivity) by the argument's static type.
    this.chimeApplicationInjector.injectMembers(chimeApplication);
  }

  @Override
  public Application getApplication2() {
    return this.applicationProvider.get();
  }

  @Override
  public ChimeApplication getChimeApplication() {
    // Goes to the parent's getChimeApplication() through its own factory. It shares nothing with
    // getApplication2() above, even if both end up returning the same instance.
    return this.chimeApplicationProvider.get();
  }

  @Override
  public MimeTypeMap getMimeTypeMap() {
    return this.mimeTypeMapProvider.get();
  }

  @Override
  public UploadHelper getRequestHelper() {
    return this.sdkHelperProvider.get();
  }

  @Override
  public OrientationDetector getPreferences() {
    return this.utilsProvider.get();
  }

  @Override
  public AppPreferences getTokenStore() {
    return this.fileUtilsProvider.get();
  }

  @Override
  public PresenceCache getServiceHelper() {
    return this.eventBusProvider.get();
  }

  @Override
  public Handler getMainHandler() {
    return this.handlerProvider.get();
  }

  @Override
  public ShakeDetector getShakeDetector() {
    return this.busProvider.get();
  }

  @Override
  public void inject(ImageViewActivity imageViewActivity) {
    // Hands the activity to the ImageViewActivity injector built in initialize. Each provider that
    // injector reads asks the parent during this call, so the activity receives whatever the
    // parent returns at injection time.
    this.imageViewInjectorProvider.injectMembers(imageViewActivity);
  }

  /**
   * Collects the inputs for a component. Only appComponent is required. A Builder can be built
   * more than once, and each build wraps the parent it holds at that moment.
   */
  public static final class Builder {
    /**
     * If this is still null when build() runs, build() fills it with a new
     * ImageViewActivityModule.
     */
    private ImageViewActivity.ImageViewActivityModule activityModule;

    private ActivityComponent appComponent;

    private Builder() {
    }

    /**
     * The checks run in a fixed order. The module default is set first, and only then does a
     * missing parent throw IllegalStateException. A failed build therefore still leaves
     * activityModule set on this Builder.
     */
    public ImageViewActivity.ImageViewComponent build() {
      if (this.activityModule == null) {
        this.activityModule = new ImageViewActivity.ImageViewActivityModule();
      }
      if (this.appComponent == null) {
        throw new IllegalStateException("component must be set");
      }
      return new ImageViewComponent(this);
    }

    /**
     * Rejects null at once with NullPointerException, so build() only has to check for an unset
     * parent. It returns this for chaining, as in builder().setAppComponent(parent).build(). A
     * second call replaces the stored parent.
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
