package com.cytaza.chime;

import android.accounts.AccountManager;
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

import com.cytaza.chime.ChimeApplication.AppComponent;
import com.cytaza.chime.ChimeOkHttpGlideModule.ContextProvider;
import com.cytaza.chime.ChimeOkHttpGlideModule.GlideComponent;
import com.cytaza.chime.ChimeOkHttpGlideModule.ProgressBroadcaster;
import com.cytaza.chime.ChimeOkHttpGlideModule.ProgressInterceptor;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.client.ChimeService;

import retrofit2.Retrofit;

/**
 * Component for the Glide module. Almost every dependency is forwarded from the AppComponent given
 * to the Builder. Only the context, the progress broadcaster, the progress interceptor and the
 * members injection of ChimeOkHttpGlideModule are built here, starting from the ContextProvider
 * module.
 */
public final class DaggerGlideComponent implements GlideComponent {
  private c.a.a_2<com.cytaza.chime.common.log.Logger2> logger;

  private c.a.a_2<LogSettings> logSettings;

  private c.a.a_2<DownloadCleaner> downloadCleaner;

  private c.a.a_2<MixpanelTracker> analyticsTracker;

  private c.a.a_2<SharedPreferences> sharedPreferences;

  private c.a.a_2<android.support.v4.content.i> localBroadcastManager;

  private c.a.a_2<ConnectivityManager> connectivityManager;

  private c.a.a_2<AudioManager> audioManager;

  private c.a.a_2<DownloadManager> downloadManager;

  private c.a.a_2<SensorManager> sensorManager;

  private c.a.a_2<ChimeService> chimeService;

  private c.a.a_2<RoomsApi> roomsApi;

  private c.a.a_2<ChatApi> chatApi;

  private c.a.a_2<FileService> fileService;

  private c.a.a_2<VidyoApi> vidyoApi;

  private c.a.a_2<Retrofit> chatRetrofit;

  private c.a.a_2<Retrofit> fileServiceRetrofit;

  private c.a.a_2<Retrofit> serviceRetrofit;

  private c.a.a_2<FileAttachmentConfigUpdater> fileAttachmentConfigUpdater;

  private c.a.a_2<AccountManager> accountManager;

  private c.a.a_2<ContentResolver> contentResolver;

  /**
   * Created from logSettings and logger, so those two fields must be assigned before it in
   * initialize().
   */
  private a.b_2<ChimeApplication> applicationMembersInjector;

  private c.a.a_2<Application> application;

  private c.a.a_2<ChimeApplication> chimeApplication;

  private c.a.a_2<MimeTypeMap> mimeTypeMap;

  private c.a.a_2<com.cytaza.chime.sdk.util.UploadHelper> uploadHelper;

  private c.a.a_2<com.cytaza.chime.utils.OrientationDetector> orientationDetector;

  private c.a.a_2<com.cytaza.chime.utils.AppPreferences> appPreferences;

  private c.a.a_2<PresenceCache> presenceCache;

  private c.a.a_2<Handler> mainHandler;

  private c.a.a_2<Context> context;

  private c.a.a_2<ProgressBroadcaster> progressBroadcaster;

  private c.a.a_2<ProgressInterceptor> progressInterceptor;

  /**
   * Built last, on top of the context, progress broadcaster and progress interceptor chain.
   */
  private a.b_2<ChimeOkHttpGlideModule> glideModuleMembersInjector;

  /**
   * Private so that instances only come from Builder.build(), which has already checked that both
   * module and component are set.
   */
  private DaggerGlideComponent(Builder builder) {
    // Only checked when assertions are enabled. build() passes this, so the builder cannot be null
    // here anyway.
    assert builder != null;
    initialize(builder);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Assignment order matters. Later fields are created from earlier ones, and moving an assignment
   * above its inputs would hand a null field to the factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Each app-component provider copies builder.component into its own final field when it is
    // created. It asks that component again on every get(); nothing is cached at this level.
    this.logger =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          // b() only delegates to the typed get(), so the forwarding getters further down reach
          // get() through it.
          @Override
          public Object b() {
            return get();
          }

          public com.cytaza.chime.common.log.Logger2 get() {
            com.cytaza.chime.common.log.Logger2 value = component.getAccountStore();
            // A null from the app component is not detected at build time. It surfaces as a
            // NullPointerException on the first call that needs the value.
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.logSettings =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public LogSettings get() {
            LogSettings value = component.getSettingsStore();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.downloadCleaner =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public DownloadCleaner get() {
            DownloadCleaner value = component.getNetworkClient();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.analyticsTracker =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public MixpanelTracker get() {
            MixpanelTracker value = component.getImageLoader();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.sharedPreferences =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public SharedPreferences get() {
            SharedPreferences value = component.getSharedPreferences2();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.localBroadcastManager =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public android.support.v4.content.i get() {
            android.support.v4.content.i value = component.getLocalBroadcastManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.connectivityManager =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public ConnectivityManager get() {
            ConnectivityManager value = component.getConnectivityManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.audioManager =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public AudioManager get() {
            AudioManager value = component.getAudioManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.downloadManager =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public DownloadManager get() {
            DownloadManager value = component.getDownloadManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.sensorManager =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public SensorManager get() {
            SensorManager value = component.getSensorManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.chimeService =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public ChimeService get() {
            ChimeService value = component.retryHandler();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.roomsApi =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public RoomsApi get() {
            RoomsApi value = component.serviceApi();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.chatApi =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public ChatApi get() {
            ChatApi value = component.conversationApi();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.fileService =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public FileService get() {
            FileService value = component.fileServiceApi();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.vidyoApi =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public VidyoApi get() {
            VidyoApi value = component.chatApi();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.chatRetrofit =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public Retrofit get() {
            Retrofit value = component.chatRetrofit();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.fileServiceRetrofit =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public Retrofit get() {
            Retrofit value = component.fileServiceRetrofit();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.serviceRetrofit =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public Retrofit get() {
            Retrofit value = component.serviceRetrofit();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.fileAttachmentConfigUpdater =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public FileAttachmentConfigUpdater get() {
            FileAttachmentConfigUpdater value = component.getLoadingNotifier();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.accountManager =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public AccountManager get() {
            AccountManager value = component.getAccountManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.contentResolver =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public ContentResolver get() {
            ContentResolver value = component.contentResolver();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    // Must follow the logSettings and logger assignments above, because it reads both fields now.
    this.applicationMembersInjector =
        ChimeApplicationMembersInjector.create(a.a.c_2.a(), logSettings, logger);

    this.application =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public Application get() {
            Application value = component.getApplication2();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.chimeApplication =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public ChimeApplication get() {
            ChimeApplication value = component.getChimeApplication();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.mimeTypeMap =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public MimeTypeMap get() {
            MimeTypeMap value = component.getMimeTypeMap();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.uploadHelper =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public com.cytaza.chime.sdk.util.UploadHelper get() {
            com.cytaza.chime.sdk.util.UploadHelper value = component.getRequestHelper();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.orientationDetector =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public com.cytaza.chime.utils.OrientationDetector get() {
            com.cytaza.chime.utils.OrientationDetector value = component.getPreferences();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.appPreferences =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public com.cytaza.chime.utils.AppPreferences get() {
            com.cytaza.chime.utils.AppPreferences value = component.getTokenStore();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.presenceCache =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public PresenceCache get() {
            PresenceCache value = component.getServiceHelper();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.mainHandler =
        new a.a.b_2() {
          private final AppComponent component = builder.component;

          @Override
          public Object b() {
            return get();
          }

          public Handler get() {
            Handler value = component.getMainHandler();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    // The only value taken from the ContextProvider module rather than the app component. It must
    // be assigned before the progress broadcaster that uses it.
    this.context = a.a.d_2.a(GlideContextFactory.create(builder.module));

    // Needs both context and logger to be assigned already.
    this.progressBroadcaster = ProgressBroadcasterFactory.create(context, logger);

    // Needs progressBroadcaster, so it cannot move above the previous line.
    this.progressInterceptor = ProgressInterceptorFactory.create(progressBroadcaster);

    // Last in the chain. The Glide module receives the progress interceptor built just above.
    this.glideModuleMembersInjector = ChimeOkHttpGlideModuleMembersInjector.create(progressInterceptor);
  }

  /**
   * Each getter from here on returns whatever its provider's b() yields. For the app-component
   * providers that means a fresh call into the app component, with the null check above.
   */
  @Override
  public com.cytaza.chime.common.log.Logger2 getAccountStore() {
    return logger.b();
  }

  @Override
  public LogSettings getSettingsStore() {
    return logSettings.b();
  }

  @Override
  public DownloadCleaner getNetworkClient() {
    return downloadCleaner.b();
  }

  @Override
  public MixpanelTracker getImageLoader() {
    return analyticsTracker.b();
  }

  @Override
  public SharedPreferences getSharedPreferences2() {
    return sharedPreferences.b();
  }

  @Override
  public android.support.v4.content.i getLocalBroadcastManager() {
    return localBroadcastManager.b();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return connectivityManager.b();
  }

  @Override
  public AudioManager getAudioManager() {
    return audioManager.b();
  }

  @Override
  public DownloadManager getDownloadManager() {
    return downloadManager.b();
  }

  @Override
  public SensorManager getSensorManager() {
    return sensorManager.b();
  }

  @Override
  public ChimeService retryHandler() {
    return chimeService.b();
  }

  @Override
  public RoomsApi serviceApi() {
    return roomsApi.b();
  }

  @Override
  public ChatApi conversationApi() {
    return chatApi.b();
  }

  @Override
  public FileService fileServiceApi() {
    return fileService.b();
  }

  @Override
  public VidyoApi chatApi() {
    return vidyoApi.b();
  }

  @Override
  public Retrofit chatRetrofit() {
    return chatRetrofit.b();
  }

  @Override
  public Retrofit fileServiceRetrofit() {
    return fileServiceRetrofit.b();
  }

  @Override
  public Retrofit serviceRetrofit() {
    return serviceRetrofit.b();
  }

  @Override
  public FileAttachmentConfigUpdater getLoadingNotifier() {
    return fileAttachmentConfigUpdater.b();
  }

  @Override
  public AccountManager getAccountManager() {
    return accountManager.b();
  }

  @Override
  public ContentResolver contentResolver() {
    return contentResolver.b();
  }

  /**
   * Injects members into the given application through the injector built from logSettings and
   * logger.
   */
  @Override
  public void inject(ChimeApplication application) {
    applicationMembersInjector.a(application);
  }

  @Override
  public Application getApplication2() {
    return application.b();
  }

  @Override
  public ChimeApplication getChimeApplication() {
    return chimeApplication.b();
  }

  @Override
  public MimeTypeMap getMimeTypeMap() {
    return mimeTypeMap.b();
  }

  @Override
  public com.cytaza.chime.sdk.util.UploadHelper getRequestHelper() {
    return uploadHelper.b();
  }

  @Override
  public com.cytaza.chime.utils.OrientationDetector getPreferences() {
    return orientationDetector.b();
  }

  @Override
  public com.cytaza.chime.utils.AppPreferences getTokenStore() {
    return appPreferences.b();
  }

  @Override
  public PresenceCache getServiceHelper() {
    return presenceCache.b();
  }

  @Override
  public Handler getMainHandler() {
    return mainHandler.b();
  }

  /**
   * Hands the progress interceptor to the given Glide module through glideModuleMembersInjector.
   */
  @Override
  public void inject(ChimeOkHttpGlideModule module) {
    glideModuleMembersInjector.a(module);
  }

  /**
   * Both module and component are required. Setters can be chained, and a second call to the same
   * setter replaces the earlier value.
   */
  public static final class Builder {
    private ContextProvider module;

    private AppComponent component;

    private Builder() {}

    /**
     * Fails with IllegalStateException instead of producing a component whose providers would hold
     * a null app component or module.
     */
    public GlideComponent build() {
      // module is checked first, so when both are missing the message names module.
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerGlideComponent(this);
    }

    /**
     * Rejects null right away with a NullPointerException, so an unset module can only be caught
     * by build().
     */
    public Builder setModule(ContextProvider module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    /**
     * Same rule as setModule: null is refused here, and a missing component is reported by
     * build().
     */
    public Builder setComponent(AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
