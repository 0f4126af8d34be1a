/*
 * Builds the object graph for the About screen on top of a parent ChimeActivity.ActivityComponent.
 * Each binding this component hands out comes from a Factory that calls the matching parent method
 * and turns a null result into a NullPointerException. Callers go through Builder, which needs the
 * parent from setComponent before build(). The constructor then runs initialize once, and the two
 * members injectors are created only after the providers they read. Later, the getters pass parent
 * objects through these providers, inject(ChimeApplication) fills an application from the
 * LogSettings and Logger2 providers, and inject(AboutActivity) goes through the base activity
 * injector; no provider caches, so instance sharing is decided by the parent.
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
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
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
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Component for AboutActivity that creates none of the dependency objects itself: each interface
 * method answers through one provider field that reads the parent, so the parent must stay usable
 * for as long as this instance is used.
 */
public final class DaggerAboutComponent implements AboutActivity.AboutActivityComponent {
  /**
   * Assigned at the end of initialize from the base activity injector. inject(AboutActivity) applies
   * it.
   */
  private MembersInjector<AboutActivity> aboutMembersInjector;

  /**
   * Calls the parent's getRequestHelper(); only getRequestHelper() below reads it.
   */
  private Provider<UploadHelper> sdkChimeClientProvider;

  /**
   * Injector for the base activity's fields; aboutMembersInjector wraps it, so injecting an
   * AboutActivity runs exactly this injector.
   */
  private MembersInjector<ChimeActivity> aboutPresenterProvider;

  /**
   * Calls the parent's getMainHandler().
   */
  private Provider<Handler> handlerProvider;

  /**
   * Calls the parent's getConnectivityManager().
   */
  private Provider<ConnectivityManager> connectivityManagerProvider;

  /**
   * Retrofit from the parent's serviceRetrofit(); the other two Retrofit providers share its type
   * and differ only in the parent method they call.
   */
  private Provider<Retrofit> retrofitApiProvider;

  /**
   * Retrofit from the parent's fileServiceRetrofit().
   */
  private Provider<Retrofit> retrofitAuthProvider;

  /**
   * Calls the parent's getAccountManager().
   */
  private Provider<AccountManager> accountManagerProvider;

  /**
   * Calls the parent's getSharedPreferences2().
   */
  private Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * Calls the parent's getApplication2().
   */
  private Provider<Application> applicationProvider;

  /**
   * Calls the parent's getActivity2().
   */
  private Provider<Activity> activityProvider;

  /**
   * MixpanelTracker from the parent's getImageLoader().
   */
  private Provider<MixpanelTracker> loggerProvider;

  /**
   * ChimeService from the parent's chimeService().
   */
  private Provider<ChimeService> sdkConfigProvider;

  /**
   * SensorManager from the parent; besides getSensorManager(), the base activity injector reads
   * it.
   */
  private Provider<SensorManager> sensorManagerProvider;

  /**
   * RoomsApi from the parent's roomsApi().
   */
  private Provider<RoomsApi> messageRepositoryProvider;

  /**
   * Logger2 from the parent's getAccountStore(); both members injectors and getAccountStore() read
   * it.
   */
  private Provider<Logger2> appSettingsProvider;

  /**
   * Calls the parent's getContext().
   */
  private Provider<Context> contextProvider;

  /**
   * AppPreferences from the parent's getTokenStore(); the base activity injector also reads it.
   */
  private Provider<AppPreferences> fileUtilsProvider;

  /**
   * OrientationDetector from the parent's getPreferences().
   */
  private Provider<OrientationDetector> preferenceStoreProvider;

  /**
   * Fills a ChimeApplication from the LogSettings and Logger2 providers, with no supertype
   * injection.
   */
  private MembersInjector<ChimeApplication> chimeApplicationInjector;

  /**
   * Retrofit from the parent's chatRetrofit().
   */
  private Provider<Retrofit> retrofitJiveProvider;

  /**
   * Calls the parent's getAudioManager().
   */
  private Provider<AudioManager> audioManagerProvider;

  /**
   * Calls the parent's getDownloadManager().
   */
  private Provider<DownloadManager> downloadManagerProvider;

  /**
   * VidyoApi from the parent's vidyoApi().
   */
  private Provider<VidyoApi> sdkEventHandlerProvider;

  /**
   * ChatApi from the parent's chatApi().
   */
  private Provider<ChatApi> messageDaoProvider;

  /**
   * ShakeDetector from the parent's getShakeDetector(); the base activity injector also reads it.
   */
  private Provider<ShakeDetector> busProvider;

  /**
   * LogSettings from the parent's getSettingsStore(); chimeApplicationInjector reads it.
   */
  private Provider<LogSettings> userSessionProvider;

  /**
   * FileAttachmentConfigUpdater from the parent's getLoadingNotifier().
   */
  private Provider<com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater> authTokenHelperProvider;

  /**
   * PresenceCache from the parent's getServiceHelper().
   */
  private Provider<PresenceCache> eventBusProvider;

  /**
   * Calls the parent's contentResolver().
   */
  private Provider<ContentResolver> contentResolverProvider;

  /**
   * Calls the parent's getMimeTypeMap().
   */
  private Provider<MimeTypeMap> mimeTypeProvider;

  /**
   * DownloadCleaner from the parent's getNetworkClient().
   */
  private Provider<DownloadCleaner> analyticsTrackerProvider;

  /**
   * FileService from the parent's fileService().
   */
  private Provider<FileService> sdkSyncServiceProvider;

  /**
   * Calls the parent's getLocalBroadcastManager().
   */
  private Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  /**
   * ChimeApplication from the parent's getChimeApplication().
   */
  private Provider<ChimeApplication> chimeApplicationProvider;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that a parent
   * component is set.
   */
  private DaggerAboutComponent(Builder builder) {  
    // Checked only when the JVM runs with assertions enabled; on the build() path the builder is
    // always the non-null caller itself.
    assert builder != null;
    initialize(builder);
  }
  
  /**
   * Returns an empty Builder; build() throws unless setComponent was called first.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Runs once, from the constructor. Each Factory copies builder.component into its own final
   * field when it is created, so later changes to the builder never reach this component. Order
   * matters only for the two members injectors: they take provider fields as arguments and would
   * receive null if they were created before those fields were assigned.
   */
  private void initialize(final Builder builder) {  
    // First of the forwarding factories; every factory below has the same shape and differs only
    // in the type and the parent method it calls.
    this.activityProvider = new Factory<Activity>() {
        // Captured once at creation; it is non-null here because build() refused a missing parent.
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Activity get() {
        // get() simply delegates to provide(), so each call reaches the parent again and nothing
        // is cached at this level.
        return provide();
      }

        public Activity provide() {
          // Asks the parent for the activity on every call; whether the same Activity comes back
          // each time depends on the parent.
          Activity returnValue = component.getActivity2();
          if (returnValue == null) {
            // A null from the parent fails here, at the first get() that sees it, not when the
            // component is built.
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // Same forwarding pattern, reading the parent's getContext().
    this.contextProvider = new Factory<Context>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Context get() {
        return provide();
      }

        public Context provide() {
          Context returnValue = component.getContext();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // The Logger2 provider has to be assigned before chimeApplicationInjector and the base
    // activity injector are created further down, because both read it.
    this.appSettingsProvider = new Factory<Logger2>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Logger2 get() {
        return provide();
      }

        public Logger2 provide() {
          Logger2 returnValue = component.getAccountStore();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // LogSettings provider; chimeApplicationInjector reads it when it is created, so it must stay
    // above that line.
    this.userSessionProvider = new Factory<LogSettings>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public LogSettings get() {
        return provide();
      }

        public LogSettings provide() {
          LogSettings returnValue = component.getSettingsStore();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // DownloadCleaner comes from the parent's getNetworkClient(); only getNetworkClient() here
    // reads it.
    this.analyticsTrackerProvider = new Factory<DownloadCleaner>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public DownloadCleaner get() {
        return provide();
      }

        public DownloadCleaner provide() {
          DownloadCleaner returnValue = component.getNetworkClient();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // MixpanelTracker comes from the parent's getImageLoader().
    this.loggerProvider = new Factory<MixpanelTracker>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public MixpanelTracker get() {
        return provide();
      }

        public MixpanelTracker provide() {
          MixpanelTracker returnValue = component.getImageLoader();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.sharedPreferencesProvider = new Factory<SharedPreferences>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public SharedPreferences get() {
        return provide();
      }

        public SharedPreferences provide() {
          SharedPreferences returnValue = component.getSharedPreferences2();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.localBroadcastManagerProvider = new Factory<LocalBroadcastManager>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public LocalBroadcastManager get() {
        return provide();
      }

        public LocalBroadcastManager provide() {
          LocalBroadcastManager returnValue = component.getLocalBroadcastManager();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.connectivityManagerProvider = new Factory<ConnectivityManager>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ConnectivityManager get() {
        return provide();
      }

        public ConnectivityManager provide() {
          ConnectivityManager returnValue = component.getConnectivityManager();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.audioManagerProvider = new Factory<AudioManager>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public AudioManager get() {
        return provide();
      }

        public AudioManager provide() {
          AudioManager returnValue = component.getAudioManager();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.downloadManagerProvider = new Factory<DownloadManager>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public DownloadManager get() {
        return provide();
      }

        public DownloadManager provide() {
          DownloadManager returnValue = component.getDownloadManager();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // The SensorManager provider must be set before the base activity injector is created at the
    // end of this method.
    this.sensorManagerProvider = new Factory<SensorManager>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public SensorManager get() {
        return provide();
      }

        public SensorManager provide() {
          SensorManager returnValue = component.getSensorManager();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // ChimeService comes from the parent's chimeService() on each get().
    this.sdkConfigProvider = new Factory<ChimeService>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ChimeService get() {
        return provide();
      }

        public ChimeService provide() {
          ChimeService returnValue = component.chimeService();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.messageRepositoryProvider = new Factory<RoomsApi>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public RoomsApi get() {
        return provide();
      }

        public RoomsApi provide() {
          RoomsApi returnValue = component.roomsApi();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.messageDaoProvider = new Factory<ChatApi>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ChatApi get() {
        return provide();
      }

        public ChatApi provide() {
          ChatApi returnValue = component.chatApi();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.sdkSyncServiceProvider = new Factory<FileService>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public FileService get() {
        return provide();
      }

        public FileService provide() {
          FileService returnValue = component.fileService();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.sdkEventHandlerProvider = new Factory<VidyoApi>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public VidyoApi get() {
        return provide();
      }

        public VidyoApi provide() {
          VidyoApi returnValue = component.vidyoApi();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // Three Retrofit factories follow, all of the same type. Each is told apart only by the parent
    // method it calls: chatRetrofit, fileServiceRetrofit and serviceRetrofit. Swapping them would
    // still compile but would hand out the wrong client.
    this.retrofitJiveProvider = new Factory<Retrofit>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Retrofit get() {
        return provide();
      }

        public Retrofit provide() {
          Retrofit returnValue = component.chatRetrofit();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // Reads fileServiceRetrofit(); fileServiceRetrofit() below returns it.
    this.retrofitAuthProvider = new Factory<Retrofit>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Retrofit get() {
        return provide();
      }

        public Retrofit provide() {
          Retrofit returnValue = component.fileServiceRetrofit();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // Reads serviceRetrofit(); serviceRetrofit() below returns it.
    this.retrofitApiProvider = new Factory<Retrofit>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Retrofit get() {
        return provide();
      }

        public Retrofit provide() {
          Retrofit returnValue = component.serviceRetrofit();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // The type is written out with its full package name; the value comes from the parent's
    // getLoadingNotifier().
    this.authTokenHelperProvider = new Factory<com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater get() {
        return provide();
      }

        public com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater provide() {
          com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater returnValue = component.getLoadingNotifier();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.accountManagerProvider = new Factory<AccountManager>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public AccountManager get() {
        return provide();
      }

        public AccountManager provide() {
          AccountManager returnValue = component.getAccountManager();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.contentResolverProvider = new Factory<ContentResolver>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ContentResolver get() {
        return provide();
      }

        public ContentResolver provide() {
          ContentResolver returnValue = component.contentResolver();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // Created with no supertype injector plus the LogSettings and Logger2 providers, both assigned
    // above; no factory after this point affects it.
    this.chimeApplicationInjector = ChimeApplicationMembersInjector.create(MembersInjectors.noOp(), userSessionProvider, appSettingsProvider);
    // The Application comes from the parent's getApplication2(); it is separate from the
    // ChimeApplication provider below, which calls getChimeApplication().
    this.applicationProvider = new Factory<Application>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Application get() {
        return provide();
      }

        public Application provide() {
          Application returnValue = component.getApplication2();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.chimeApplicationProvider = new Factory<ChimeApplication>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ChimeApplication get() {
        return provide();
      }

        public ChimeApplication provide() {
          ChimeApplication returnValue = component.getChimeApplication();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.mimeTypeProvider = new Factory<MimeTypeMap>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public MimeTypeMap get() {
        return provide();
      }

        public MimeTypeMap provide() {
          MimeTypeMap returnValue = component.getMimeTypeMap();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // UploadHelper comes from the parent's getRequestHelper().
    this.sdkChimeClientProvider = new Factory<UploadHelper>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public UploadHelper get() {
        return provide();
      }

        public UploadHelper provide() {
          UploadHelper returnValue = component.getRequestHelper();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // OrientationDetector comes from the parent's getPreferences().
    this.preferenceStoreProvider = new Factory<OrientationDetector>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public OrientationDetector get() {
        return provide();
      }

        public OrientationDetector provide() {
          OrientationDetector returnValue = component.getPreferences();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // The AppPreferences provider comes from getTokenStore(); the base activity injector reads it,
    // so it must come before that injector.
    this.fileUtilsProvider = new Factory<AppPreferences>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public AppPreferences get() {
        return provide();
      }

        public AppPreferences provide() {
          AppPreferences returnValue = component.getTokenStore();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // PresenceCache comes from the parent's getServiceHelper().
    this.eventBusProvider = new Factory<PresenceCache>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public PresenceCache get() {
        return provide();
      }

        public PresenceCache provide() {
          PresenceCache returnValue = component.getServiceHelper();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    this.handlerProvider = new Factory<Handler>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public Handler get() {
        return provide();
      }

        public Handler provide() {
          Handler returnValue = component.getMainHandler();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // ShakeDetector is the last provider the base activity injector needs, so the injector setup
    // follows directly after it.
    this.busProvider = new Factory<ShakeDetector>() {
        private final ChimeActivity.ActivityComponent component = builder.component;

      @Override
      public ShakeDetector get() {
        return provide();
      }

        public ShakeDetector provide() {
          ShakeDetector returnValue = component.getShakeDetector();
          if (returnValue == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
          }

          return returnValue;        
        }
      };

    // Its arguments are the supertype injector (none), then the AppPreferences, Logger2,
    // ShakeDetector and SensorManager providers, in the order
    // BaseActivityMembersInjector.create takes them. All four fields must already be assigned at
    // this point.
    this.aboutPresenterProvider = BaseActivityMembersInjector.create(MembersInjectors.noOp(), fileUtilsProvider, appSettingsProvider, busProvider, sensorManagerProvider);
    // AboutActivity is injected through its superclass injector
    this.aboutMembersInjector = MembersInjectors.delegatingTo(aboutPresenterProvider);  
  }

  /**
   * Each getter from here on calls its provider's get(), which calls the same-named method on the
   * parent. Values therefore pass through unchanged, and a null from the parent surfaces as a
   * NullPointerException.
   */
  @Override
  public Activity getActivity2() {
    return this.activityProvider.get();
  }

  @Override
  public Context getContext() {
    return this.contextProvider.get();
  }

  /**
   * Returns the same Logger2 source that both members injectors use.
   */
  @Override
  public Logger2 getAccountStore() {
    return this.appSettingsProvider.get();
  }

  /**
   * Returns the LogSettings source that inject(ChimeApplication) also uses.
   */
  @Override
  public LogSettings getSettingsStore() {
    return userSessionProvider.get();
  }

  @Override
  public DownloadCleaner getNetworkClient() {
    return analyticsTrackerProvider.get();
  }

  @Override
  public MixpanelTracker getImageLoader() {
    return loggerProvider.get();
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
    return sdkConfigProvider.get();
  }

  @Override
  public RoomsApi roomsApi() {
    return messageRepositoryProvider.get();
  }

  @Override
  public ChatApi chatApi() {
    return messageDaoProvider.get();
  }

  @Override
  public FileService fileService() {
    return sdkSyncServiceProvider.get();
  }

  @Override
  public VidyoApi vidyoApi() {
    return sdkEventHandlerProvider.get();
  }

  /**
   * Backed by the provider that calls chatRetrofit() on the parent.
   */
  @Override
  public Retrofit chatRetrofit() {
    return retrofitJiveProvider.get();
  }

  @Override
  public Retrofit fileServiceRetrofit() {
    return retrofitAuthProvider.get();
  }

  /**
   * Backed by the provider that calls serviceRetrofit() on the parent.
   */
  @Override
  public Retrofit serviceRetrofit() {
    return retrofitApiProvider.get();
  }

  @Override
  public com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater getLoadingNotifier() {
    return authTokenHelperProvider.get();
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
   * Sets the application's fields from the LogSettings and Logger2 providers; because the injector
   * was created with noOp() as its supertype injector, no inherited fields are set here.
   */
  @Override
  public void inject(ChimeApplication target) {
    chimeApplicationInjector.injectMembers(target);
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
    return mimeTypeProvider.get();
  }

  @Override
  public UploadHelper getRequestHelper() {
    return sdkChimeClientProvider.get();
  }

  @Override
  public OrientationDetector getPreferences() {
    return preferenceStoreProvider.get();
  }

  /**
   * Returns the AppPreferences that the base activity injector also places into activities.
   */
  @Override
  public AppPreferences getTokenStore() {
    return fileUtilsProvider.get();
  }

  @Override
  public PresenceCache getServiceHelper() {
    return eventBusProvider.get();
  }

  @Override
  public Handler getMainHandler() {
    return handlerProvider.get();
  }

  /**
   * Returns the ShakeDetector source shared with the base activity injector.
   */
  @Override
  public ShakeDetector getShakeDetector() {
    return busProvider.get();
  }

  /**
   * Only the fields the base activity injector handles are filled; this component adds no
   * AboutActivity-specific injection.
   */
  @Override
  public void inject(AboutActivity activity) {
    aboutMembersInjector.injectMembers(activity);
  }

  /**
   * Collects the parent component before build(); setComponent returns the builder so calls can be
   * chained.
   */
  public static final class Builder {
    /**
     * Set to a new AboutActivityModule by build() when nothing has filled it; this builder has no
     * setter for it.
     */
    private AboutActivity.AboutActivityModule aboutModule;
  
    /**
     * Required; build() throws IllegalStateException while it is null.
     */
    private ChimeActivity.ActivityComponent component;
  
    private Builder() {  
    }
    
    /**
     * First fills in the module default, then fails if the parent is missing. Example:
     * builder().build() with no setComponent call throws "component must be set" and never
     * constructs a component.
     */
    public AboutActivity.AboutActivityComponent build() {
      if (aboutModule == null) {
        this.aboutModule = new AboutActivity.AboutActivityModule();
      }if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerAboutComponent(this);
    }
  
    public Builder setComponent(ChimeActivity.ActivityComponent component) {
      // Rejects null at once with a NullPointerException naming the parameter, so build() can fail
      // only for a parent that was never set.
      if (component == null) {
        throw new NullPointerException("component");
      }
      // A second call replaces the earlier parent; build() uses whichever was set last.
      this.component = component;
      return this;
    }
  }
}
