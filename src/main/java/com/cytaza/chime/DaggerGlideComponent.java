/*
 * Builds a GlideComponent from two inputs set on the nested Builder: an already built AppComponent
 * and a ContextProvider module. The private constructor runs initialize once, and that fills every
 * Provider field. Most fields are small factories that pass each get() to the matching
 * AppComponent method and reject a null result. The context provider instead comes from the module
 * and feeds, in turn, the progress broadcaster, the progress interceptor and the injector for
 * ChimeOkHttpGlideModule. The public getters and the two inject methods only read these fields, so
 * they rely on initialize having finished, which the private constructor ensures before any
 * instance escapes.
 */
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
import android.support.v4.content.LocalBroadcastManager;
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
import javax.inject.Provider;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

/**
 * Implements GlideComponent almost entirely by delegation: except for the context chain, every
 * object it hands out is obtained from the AppComponent through the factories wired in initialize.
 */
public final class DaggerGlideComponent implements GlideComponent {
  /**
   * Like every Provider and MembersInjector field below, this is written only in initialize and
   * never reassigned, although none of the fields are declared final.
   */
  private Provider<com.cytaza.chime.common.log.Logger2> logger;

  private Provider<LogSettings> logSettings;

  private Provider<DownloadCleaner> downloadCleaner;

  private Provider<MixpanelTracker> analyticsTracker;

  private Provider<SharedPreferences> sharedPreferences;

  private Provider<LocalBroadcastManager> localBroadcastManager;

  private Provider<ConnectivityManager> connectivityManager;

  private Provider<AudioManager> audioManager;

  private Provider<DownloadManager> downloadManager;

  private Provider<SensorManager> sensorManager;

  private Provider<ChimeService> chimeService;

  private Provider<RoomsApi> roomsApi;

  private Provider<ChatApi> chatApi;

  private Provider<FileService> fileService;

  private Provider<VidyoApi> vidyoApi;

  private Provider<Retrofit> chatRetrofit;

  private Provider<Retrofit> fileServiceRetrofit;

  private Provider<Retrofit> serviceRetrofit;

  private Provider<FileAttachmentConfigUpdater> fileAttachmentConfigUpdater;

  private Provider<AccountManager> accountManager;

  private Provider<ContentResolver> contentResolver;

  /**
   * Holds references to the logSettings and logger provider objects, so those two fields must
   * already be assigned when this injector is created.
   */
  private MembersInjector<ChimeApplication> applicationMembersInjector;

  private Provider<Application> application;

  private Provider<ChimeApplication> chimeApplication;

  private Provider<MimeTypeMap> mimeTypeMap;

  private Provider<com.cytaza.chime.sdk.util.UploadHelper> uploadHelper;

  private Provider<com.cytaza.chime.utils.OrientationDetector> orientationDetector;

  private Provider<com.cytaza.chime.utils.AppPreferences> appPreferences;

  private Provider<PresenceCache> presenceCache;

  private Provider<Handler> mainHandler;

  /**
   * The only field wrapped in ScopedProvider here; its value comes from the module rather than
   * from the AppComponent, and the first Context obtained is kept and returned on later calls.
   */
  private Provider<Context> context;

  private Provider<ProgressBroadcaster> progressBroadcaster;

  private Provider<ProgressInterceptor> progressInterceptor;

  /**
   * Receives the progressInterceptor provider, so it sits at the end of the chain that starts with
   * context.
   */
  private MembersInjector<ChimeOkHttpGlideModule> glideModuleMembersInjector;

  /**
   * Only reachable through Builder.build, which has already checked that both module and component
   * are set.
   */
  private DaggerGlideComponent(Builder builder) {
    // Java assertions are off unless enabled at run time, so this line normally checks nothing;
    // build() passes this, which cannot be null.
    assert builder != null;
    initialize(builder);
  }

  /**
   * Callers chain setModule and setComponent in either order and then call build(); leaving out
   * either one makes build() throw.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * The anonymous factories below use the raw Factory type and are assigned to typed Provider
   * fields, an unchecked conversion that this annotation silences.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Each anonymous factory copies builder.component into its own field at the moment it is
    // created, so a later setComponent call on the same Builder does not change what this
    // component forwards to. Its get() calls the app component on every invocation and keeps no
    // value of its own, so any reuse of objects depends on the AppComponent method.
    this.logger =
        new Factory() {
          private final AppComponent component = builder.component;

          public com.cytaza.chime.common.log.Logger2 get() {
            // Which AppComponent method backs each provider is fixed in these factories, and the
            // public getters of this class reuse the AppComponent method names rather than the
            // field names; for example getAccountStore() returns what the logger field yields.
            com.cytaza.chime.common.log.Logger2 value = component.getAccountStore();
            // A null from the app component becomes an immediate NullPointerException here instead
            // of reaching the caller; each anonymous factory in this method repeats the same check
            // with the same message.
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.logSettings =
        new Factory() {
          private final AppComponent component = builder.component;

          public LogSettings get() {
            LogSettings value = component.getSettingsStore();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.downloadCleaner =
        new Factory() {
          private final AppComponent component = builder.component;

          public DownloadCleaner get() {
            DownloadCleaner value = component.getNetworkClient();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.analyticsTracker =
        new Factory() {
          private final AppComponent component = builder.component;

          public MixpanelTracker get() {
            MixpanelTracker value = component.getImageLoader();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.sharedPreferences =
        new Factory() {
          private final AppComponent component = builder.component;

          public SharedPreferences get() {
            SharedPreferences value = component.getSharedPreferences2();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.localBroadcastManager =
        new Factory() {
          private final AppComponent component = builder.component;

          public LocalBroadcastManager get() {
            LocalBroadcastManager value = component.getLocalBroadcastManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.connectivityManager =
        new Factory() {
          private final AppComponent component = builder.component;

          public ConnectivityManager get() {
            ConnectivityManager value = component.getConnectivityManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.audioManager =
        new Factory() {
          private final AppComponent component = builder.component;

          public AudioManager get() {
            AudioManager value = component.getAudioManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.downloadManager =
        new Factory() {
          private final AppComponent component = builder.component;

          public DownloadManager get() {
            DownloadManager value = component.getDownloadManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.sensorManager =
        new Factory() {
          private final AppComponent component = builder.component;

          public SensorManager get() {
            SensorManager value = component.getSensorManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.chimeService =
        new Factory() {
          private final AppComponent component = builder.component;

          public ChimeService get() {
            ChimeService value = component.chimeService();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.roomsApi =
        new Factory() {
          private final AppComponent component = builder.component;

          public RoomsApi get() {
            RoomsApi value = component.roomsApi();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.chatApi =
        new Factory() {
          private final AppComponent component = builder.component;

          public ChatApi get() {
            ChatApi value = component.chatApi();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.fileService =
        new Factory() {
          private final AppComponent component = builder.component;

          public FileService get() {
            FileService value = component.fileService();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.vidyoApi =
        new Factory() {
          private final AppComponent component = builder.component;

          public VidyoApi get() {
            VidyoApi value = component.vidyoApi();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.chatRetrofit =
        new Factory() {
          private final AppComponent component = builder.component;

          public Retrofit get() {
            Retrofit value = component.chatRetrofit();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.fileServiceRetrofit =
        new Factory() {
          private final AppComponent component = builder.component;

          public Retrofit get() {
            Retrofit value = component.fileServiceRetrofit();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.serviceRetrofit =
        new Factory() {
          private final AppComponent component = builder.component;

          public Retrofit get() {
            Retrofit value = component.serviceRetrofit();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.fileAttachmentConfigUpdater =
        new Factory() {
          private final AppComponent component = builder.component;

          public FileAttachmentConfigUpdater get() {
            FileAttachmentConfigUpdater value = component.getLoadingNotifier();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.accountManager =
        new Factory() {
          private final AppComponent component = builder.component;

          public AccountManager get() {
            AccountManager value = component.getAccountManager();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.contentResolver =
        new Factory() {
          private final AppComponent component = builder.component;

          public ContentResolver get() {
            ContentResolver value = component.contentResolver();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    // Placed after the logSettings and logger assignments because the injector is handed the
    // provider objects themselves; creating it earlier would capture null fields and fail later,
    // when inject is called.
    this.applicationMembersInjector =
        ChimeApplicationMembersInjector.create(MembersInjectors.noOp(), logSettings, logger);

    this.application =
        new Factory() {
          private final AppComponent component = builder.component;

          public Application get() {
            Application value = component.getApplication2();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.chimeApplication =
        new Factory() {
          private final AppComponent component = builder.component;

          public ChimeApplication get() {
            ChimeApplication value = component.getChimeApplication();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.mimeTypeMap =
        new Factory() {
          private final AppComponent component = builder.component;

          public MimeTypeMap get() {
            MimeTypeMap value = component.getMimeTypeMap();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.uploadHelper =
        new Factory() {
          private final AppComponent component = builder.component;

          public com.cytaza.chime.sdk.util.UploadHelper get() {
            com.cytaza.chime.sdk.util.UploadHelper value = component.getRequestHelper();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.orientationDetector =
        new Factory() {
          private final AppComponent component = builder.component;

          public com.cytaza.chime.utils.OrientationDetector get() {
            com.cytaza.chime.utils.OrientationDetector value = component.getPreferences();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.appPreferences =
        new Factory() {
          private final AppComponent component = builder.component;

          public com.cytaza.chime.utils.AppPreferences get() {
            com.cytaza.chime.utils.AppPreferences value = component.getTokenStore();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.presenceCache =
        new Factory() {
          private final AppComponent component = builder.component;

          public PresenceCache get() {
            PresenceCache value = component.getServiceHelper();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    this.mainHandler =
        new Factory() {
          private final AppComponent component = builder.component;

          public Handler get() {
            Handler value = component.getMainHandler();
            if (value == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return value;
          }
        };

    // The ContextProvider set on the Builder is read here and nowhere else. ScopedProvider asks
    // the module's factory once, then returns that same Context on every later get(), so all users
    // of the progress chain share one Context.
    this.context = ScopedProvider.create(GlideContextFactory.create(builder.module));

    // Built from context and logger, so both must be assigned above this line for the same capture
    // reason as the application injector.
    this.progressBroadcaster = ProgressBroadcasterFactory.create(context, logger);

    // Takes the progressBroadcaster provider and must therefore follow its assignment.
    this.progressInterceptor = ProgressInterceptorFactory.create(progressBroadcaster);

    // Last link of the chain context, progressBroadcaster, progressInterceptor,
    // glideModuleMembersInjector. Moving any of these four assignments ahead of the one it depends
    // on would hand a null provider to the next factory.
    this.glideModuleMembersInjector = ChimeOkHttpGlideModuleMembersInjector.create(progressInterceptor);
  }

  /**
   * Each getter from here on returns whatever its provider's get() yields. For the app-component
   * providers that means a fresh call into the app component, with the null check above.
   */
  @Override
  public com.cytaza.chime.common.log.Logger2 getAccountStore() {
    return logger.get();
  }

  @Override
  public LogSettings getSettingsStore() {
    return logSettings.get();
  }

  @Override
  public DownloadCleaner getNetworkClient() {
    return downloadCleaner.get();
  }

  @Override
  public MixpanelTracker getImageLoader() {
    return analyticsTracker.get();
  }

  @Override
  public SharedPreferences getSharedPreferences2() {
    return sharedPreferences.get();
  }

  @Override
  public LocalBroadcastManager getLocalBroadcastManager() {
    return localBroadcastManager.get();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return connectivityManager.get();
  }

  @Override
  public AudioManager getAudioManager() {
    return audioManager.get();
  }

  @Override
  public DownloadManager getDownloadManager() {
    return downloadManager.get();
  }

  @Override
  public SensorManager getSensorManager() {
    return sensorManager.get();
  }

  @Override
  public ChimeService chimeService() {
    return chimeService.get();
  }

  @Override
  public RoomsApi roomsApi() {
    return roomsApi.get();
  }

  @Override
  public ChatApi chatApi() {
    return chatApi.get();
  }

  @Override
  public FileService fileService() {
    return fileService.get();
  }

  @Override
  public VidyoApi vidyoApi() {
    return vidyoApi.get();
  }

  @Override
  public Retrofit chatRetrofit() {
    return chatRetrofit.get();
  }

  @Override
  public Retrofit fileServiceRetrofit() {
    return fileServiceRetrofit.get();
  }

  @Override
  public Retrofit serviceRetrofit() {
    return serviceRetrofit.get();
  }

  @Override
  public FileAttachmentConfigUpdater getLoadingNotifier() {
    return fileAttachmentConfigUpdater.get();
  }

  @Override
  public AccountManager getAccountManager() {
    return accountManager.get();
  }

  @Override
  public ContentResolver contentResolver() {
    return contentResolver.get();
  }

  @Override
  public void inject(ChimeApplication application) {
    // Fills the members of the given ChimeApplication through the injector wired with logSettings
    // and logger. The application instance comes from the caller and is not the one
    // getChimeApplication returns unless the app component makes them the same.
    applicationMembersInjector.injectMembers(application);
  }

  @Override
  public Application getApplication2() {
    return application.get();
  }

  @Override
  public ChimeApplication getChimeApplication() {
    return chimeApplication.get();
  }

  @Override
  public MimeTypeMap getMimeTypeMap() {
    return mimeTypeMap.get();
  }

  @Override
  public com.cytaza.chime.sdk.util.UploadHelper getRequestHelper() {
    return uploadHelper.get();
  }

  @Override
  public com.cytaza.chime.utils.OrientationDetector getPreferences() {
    return orientationDetector.get();
  }

  @Override
  public com.cytaza.chime.utils.AppPreferences getTokenStore() {
    return appPreferences.get();
  }

  @Override
  public PresenceCache getServiceHelper() {
    return presenceCache.get();
  }

  @Override
  public Handler getMainHandler() {
    return mainHandler.get();
  }

  @Override
  public void inject(ChimeOkHttpGlideModule module) {
    // Fills the given Glide module's members through the injector built on progressInterceptor;
    // the module instance is supplied by the caller, not created here.
    glideModuleMembersInjector.injectMembers(module);
  }

  /**
   * Collects the two required inputs without copying them. build() may be called more than once,
   * and each call produces a new component that reads the Builder's fields at that moment.
   */
  public static final class Builder {
    /**
     * Source of the Context for the progress chain; it stays null until setModule is called.
     */
    private ContextProvider module;

    /**
     * The app component that each forwarding factory calls; it stays null until setComponent is
     * called.
     */
    private AppComponent component;

    private Builder() {}

    public GlideComponent build() {
      // An input that was never set is reported here as IllegalStateException, whereas passing
      // null to a setter fails earlier with NullPointerException.
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      // Hands this Builder to the constructor, which reads module and component during initialize;
      // after that the component keeps no link to the Builder.
      return new DaggerGlideComponent(this);
    }

    public Builder setModule(ContextProvider module) {
      // Rejects null at once and names the argument, so the field can only be null while no setter
      // has run, which is the case build() checks.
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      // Returns this Builder so the setters can be chained before build().
      return this;
    }

    public Builder setComponent(AppComponent component) {
      // Same rule as setModule: null is refused at once and names the argument.
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
