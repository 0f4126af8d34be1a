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

import retrofit2.Retrofit;

/**
 * Component for ProfileActivity that depends on a parent ChimeAppComponent. Almost every object it
 * exposes is forwarded from that parent through a provider field. The only injection it adds
 * itself is the chain that ends in injectActivity.
 */
public final class DaggerProfileComponent implements ProfileActivity.ProfileActivityComponent {
  private a.b_2<ChimeActivityModule> controllerProvider;
  private a.b_2<ChimeActivity> presenterProvider;
  private c.a.a_2<com.cytaza.chime.utils.AppPreferences>
      formatterProvider;
  private c.a.a_2<com.cytaza.chime.common.log.Logger2>
      configProvider;
  private c.a.a_2<com.squareup.b.a_2> busProvider;
  private c.a.a_2<com.cytaza.chime.sdk.util.UploadHelper> statsProvider;
  private c.a.a_2<Context> contextProvider;
  private c.a.a_2<com.cytaza.chime.common.log.LogSettings>
      settingsProvider;
  private c.a.a_2<com.cytaza.chime.utils.OrientationDetector>
      resourceProvider;
  private c.a.a_2<AudioManager> audioProvider;
  private c.a.a_2<Handler> handlerProvider;
  private c.a.a_2<com.cytaza.chime.common.store.MixpanelTracker>
      userProvider;
  private c.a.a_2<android.support.v4.content.i> supportLoaderProvider;
  private c.a.a_2<SensorManager> sensorProvider;
  private c.a.a_2<com.cytaza.chime.model.PresenceCache>
      prefsProvider;
  private c.a.a_2<DownloadManager> downloadProvider;
  private c.a.a_2<com.cytaza.chime.common.store.DownloadCleaner>
      sessionProvider;
  private c.a.a_2<SharedPreferences> sharedPrefsProvider;
  private c.a.a_2<ConnectivityManager> connectivityProvider;
  private c.a.a_2<com.cytaza.chime.sdk.client.ChimeService>
      networkProvider;
  private c.a.a_2<com.cytaza.chime.sdk.rest.RoomsApi>
      uploadProvider;
  private c.a.a_2<com.cytaza.chime.sdk.rest.ChatApi>
      fileProvider;
  private c.a.a_2<com.cytaza.chime.sdk.rest.jivew.FileService>
      mediaProvider;
  private c.a.a_2<com.cytaza.chime.sdk.rest.VidyoApi>
      cacheProvider;
  private c.a.a_2<Retrofit> retrofitProvider;
  private c.a.a_2<Retrofit> secureRetrofitProvider;
  private c.a.a_2<Retrofit> authRetrofitProvider;
  private c.a.a_2<com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater>
      authProvider;
  private c.a.a_2<AccountManager> accountManagerProvider;
  private c.a.a_2<ContentResolver> contentResolverProvider;
  private a.b_2<ChimeApplication> applicationInjector;
  private c.a.a_2<Application> applicationProvider;
  private c.a.a_2<ChimeApplication> chimeApplicationProvider;
  private c.a.a_2<MimeTypeMap> mimeTypeMapProvider;
  private a.b_2<ProfileActivity> activityInjector;
  private c.a.a_2<Activity> activityProvider;

  /**
   * Private so that the only way in is Builder.build(), which has already checked that the parent
   * component is set.
   */
  private DaggerProfileComponent(Builder builder) {
    // Plain Java asserts are off unless enabled, so this check usually does nothing. build()
    // always passes a non-null builder anyway.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters in this method. A provider must be assigned before it is handed to a create(...)
   * call, or that call receives null. The forwarding providers come first, and the injectors that
   * consume them come last.
   */
  private void initialize(final Builder builder) {
    // Every forwarding provider follows this pattern. It copies builder.component into its own
    // field when constructed, so the component never keeps the builder. Calling chimeAppComponent
    // again on the same Builder does not affect a component that is already built.
    this.activityProvider = new a.a.b_2<Activity>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      // b() asks the parent component on every call. Nothing is cached in this class, so the
      // instance's lifetime is whatever the parent's getter gives.
      @Override
      public Activity b() {
        return getActivity();
      }

      public Activity getActivity() {
        Activity provided = component.getActivity();
        // A null from the parent fails here, when the value is first requested, not when the
        // component is built. A parent getter can therefore return null without any error until
        // something asks for it.
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.contextProvider = new a.a.b_2<Context>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public Context b() {
        return getContext();
      }

      public Context getContext() {
        Context provided = component.getContext();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Provider field names do not follow the types they yield: configProvider gives Logger2,
    // formatterProvider gives AppPreferences, and so on. When wiring, match a provider by its type
    // parameter.
    this.configProvider = new a.a.b_2<
        com.cytaza.chime.common.log.Logger2>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.common.log.Logger2 b() {
        return getLogger();
      }

      public com.cytaza.chime.common.log.Logger2 getLogger() {
        com.cytaza.chime.common.log.Logger2 provided = component.getLogger();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // settingsProvider and configProvider must both be assigned before applicationInjector is
    // created below.
    this.settingsProvider = new a.a.b_2<
        com.cytaza.chime.common.log.LogSettings>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.common.log.LogSettings b() {
        return getLogSettings();
      }

      public com.cytaza.chime.common.log.LogSettings getLogSettings() {
        com.cytaza.chime.common.log.LogSettings provided = component.getLogSettings();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.sessionProvider = new a.a.b_2<
        com.cytaza.chime.common.store.DownloadCleaner>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.common.store.DownloadCleaner b() {
        return getDownloadCleaner();
      }

      public com.cytaza.chime.common.store.DownloadCleaner getDownloadCleaner() {
        com.cytaza.chime.common.store.DownloadCleaner provided = component.getDownloadCleaner();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.userProvider = new a.a.b_2<
        com.cytaza.chime.common.store.MixpanelTracker>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.common.store.MixpanelTracker b() {
        return getTracker();
      }

      public com.cytaza.chime.common.store.MixpanelTracker getTracker() {
        com.cytaza.chime.common.store.MixpanelTracker provided = component.getTracker();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Uses the same null-check contract as the other forwarding providers. An empty
    // SharedPreferences is still non-null and passes.
    this.sharedPrefsProvider = new a.a.b_2<SharedPreferences>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public SharedPreferences b() {
        return getSharedPreferences();
      }

      public SharedPreferences getSharedPreferences() {
        SharedPreferences provided = component.getSharedPreferences();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.supportLoaderProvider = new a.a.b_2<
        android.support.v4.content.i>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public android.support.v4.content.i b() {
        return getLocalBroadcastManager();
      }

      public android.support.v4.content.i getLocalBroadcastManager() {
        android.support.v4.content.i provided = component.getLocalBroadcastManager();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.connectivityProvider = new a.a.b_2<ConnectivityManager>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public ConnectivityManager b() {
        return getConnectivityManager();
      }

      public ConnectivityManager getConnectivityManager() {
        ConnectivityManager provided = component.getConnectivityManager();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.audioProvider = new a.a.b_2<AudioManager>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public AudioManager b() {
        return getAudioManager();
      }

      public AudioManager getAudioManager() {
        AudioManager provided = component.getAudioManager();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.downloadProvider = new a.a.b_2<DownloadManager>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public DownloadManager b() {
        return getDownloadManager();
      }

      public DownloadManager getDownloadManager() {
        DownloadManager provided = component.getDownloadManager();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.sensorProvider = new a.a.b_2<SensorManager>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public SensorManager b() {
        return getSensorManager();
      }

      public SensorManager getSensorManager() {
        SensorManager provided = component.getSensorManager();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.networkProvider = new a.a.b_2<
        com.cytaza.chime.sdk.client.ChimeService>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.client.ChimeService b() {
        return getNetwork();
      }

      public com.cytaza.chime.sdk.client.ChimeService getNetwork() {
        com.cytaza.chime.sdk.client.ChimeService provided = component.getNetwork();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.uploadProvider = new a.a.b_2<
        com.cytaza.chime.sdk.rest.RoomsApi>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.rest.RoomsApi b() {
        return getUpload();
      }

      public com.cytaza.chime.sdk.rest.RoomsApi getUpload() {
        com.cytaza.chime.sdk.rest.RoomsApi provided = component.getUpload();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.fileProvider = new a.a.b_2<
        com.cytaza.chime.sdk.rest.ChatApi>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.rest.ChatApi b() {
        return getFile();
      }

      public com.cytaza.chime.sdk.rest.ChatApi getFile() {
        com.cytaza.chime.sdk.rest.ChatApi provided = component.getFile();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.mediaProvider = new a.a.b_2<
        com.cytaza.chime.sdk.rest.jivew.FileService>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.rest.jivew.FileService b() {
        return getMedia();
      }

      public com.cytaza.chime.sdk.rest.jivew.FileService getMedia() {
        com.cytaza.chime.sdk.rest.jivew.FileService provided = component.getMedia();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.cacheProvider = new a.a.b_2<
        com.cytaza.chime.sdk.rest.VidyoApi>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.rest.VidyoApi b() {
        return getCache();
      }

      public com.cytaza.chime.sdk.rest.VidyoApi getCache() {
        com.cytaza.chime.sdk.rest.VidyoApi provided = component.getCache();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Three providers yield Retrofit: retrofitProvider, secureRetrofitProvider and
    // authRetrofitProvider. Only the parent getter each one calls tells them apart, so swapping
    // two of them compiles but routes calls to a different Retrofit instance.
    this.retrofitProvider = new a.a.b_2<Retrofit>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public Retrofit b() {
        return getRetrofit();
      }

      public Retrofit getRetrofit() {
        Retrofit provided = component.getRetrofit();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Forwards to getSecureRetrofit(); it must stay distinct from retrofitProvider and
    // authRetrofitProvider.
    this.secureRetrofitProvider = new a.a.b_2<Retrofit>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public Retrofit b() {
        return getSecureRetrofit();
      }

      public Retrofit getSecureRetrofit() {
        Retrofit provided = component.getSecureRetrofit();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Forwards to getAuthRetrofit(); it must stay distinct from the other two Retrofit providers.
    this.authRetrofitProvider = new a.a.b_2<Retrofit>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public Retrofit b() {
        return getAuthRetrofit();
      }

      public Retrofit getAuthRetrofit() {
        Retrofit provided = component.getAuthRetrofit();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.authProvider = new a.a.b_2<
        com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater b() {
        return getAuth();
      }

      public com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater getAuth() {
        com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater provided = component.getAuth();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.accountManagerProvider = new a.a.b_2<AccountManager>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public AccountManager b() {
        return getAccountManager();
      }

      public AccountManager getAccountManager() {
        AccountManager provided = component.getAccountManager();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.contentResolverProvider = new a.a.b_2<ContentResolver>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public ContentResolver b() {
        return getContentResolver();
      }

      public ContentResolver getContentResolver() {
        ContentResolver provided = component.getContentResolver();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.applicationInjector = com.cytaza.chime.ChimeApplicationMembersInjector.create(
        a.a.c_2.a(), settingsProvider, configProvider);
    // Application and ChimeApplication come from separate parent getters. They are not derived
    // from each other here, so each is null-checked on its own.
    this.applicationProvider = new a.a.b_2<Application>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public Application b() {
        return getApplication();
      }

      public Application getApplication() {
        Application provided = component.getApplication();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.chimeApplicationProvider = new a.a.b_2<ChimeApplication>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public ChimeApplication b() {
        return getChimeApplication();
      }

      public ChimeApplication getChimeApplication() {
        ChimeApplication provided = component.getChimeApplication();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.mimeTypeMapProvider = new a.a.b_2<MimeTypeMap>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public MimeTypeMap b() {
        return getMimeTypeMap();
      }

      public MimeTypeMap getMimeTypeMap() {
        MimeTypeMap provided = component.getMimeTypeMap();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.statsProvider = new a.a.b_2<
        com.cytaza.chime.sdk.util.UploadHelper>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.util.UploadHelper b() {
        return getStats();
      }

      public com.cytaza.chime.sdk.util.UploadHelper getStats() {
        com.cytaza.chime.sdk.util.UploadHelper provided = component.getStats();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.resourceProvider = new a.a.b_2<
        com.cytaza.chime.utils.OrientationDetector>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.utils.OrientationDetector b() {
        return getResources();
      }

      public com.cytaza.chime.utils.OrientationDetector getResources() {
        com.cytaza.chime.utils.OrientationDetector provided = component.getResources();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.formatterProvider = new a.a.b_2<
        com.cytaza.chime.utils.AppPreferences>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.utils.AppPreferences b() {
        return getAppPreferences();
      }

      public com.cytaza.chime.utils.AppPreferences getAppPreferences() {
        com.cytaza.chime.utils.AppPreferences provided = component.getAppPreferences();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.prefsProvider = new a.a.b_2<
        com.cytaza.chime.model.PresenceCache>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.cytaza.chime.model.PresenceCache b() {
        return getPresenceCache();
      }

      public com.cytaza.chime.model.PresenceCache getPresenceCache() {
        com.cytaza.chime.model.PresenceCache provided = component.getPresenceCache();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.handlerProvider = new a.a.b_2<Handler>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public Handler b() {
        return getHandler();
      }

      public Handler getHandler() {
        Handler provided = component.getHandler();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // busProvider must be assigned before presenterProvider is created just below, which takes it
    // as an argument.
    this.busProvider = new a.a.b_2<com.squareup.b.a_2>() {
      private final ChimeActivityModule.ChimeAppComponent component = builder.component;

      @Override
      public com.squareup.b.a_2 b() {
        return getBus();
      }

      public com.squareup.b.a_2 getBus() {
        com.squareup.b.a_2 provided = component.getBus();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Members injection is chained from the base activity class down to ProfileActivity.
    this.presenterProvider = PresenterFactory.create(
        a.a.c_2.a(),
        formatterProvider, configProvider, busProvider, sensorProvider);
    // Needs presenterProvider and userProvider to be assigned already. userProvider is set near
    // the top of this method and presenterProvider immediately above.
    this.controllerProvider = ActivityMembersInjector.create(
        presenterProvider, userProvider);
    // Must stay last. It wraps controllerProvider, which is only assigned on the previous
    // statement.
    this.activityInjector = a.a.c_2.a(controllerProvider);
  }

  /**
   * Each getter below forwards to its provider. Because the providers re-query the parent on every
   * call, two calls return whatever the parent returns each time, and a null from the parent
   * throws NullPointerException.
   */
  @Override
  public Activity getActivity() {
    return this.activityProvider.b();
  }

  @Override
  public Context getContext() {
    return this.contextProvider.b();
  }

  /**
   * Returns the Logger2 behind configProvider, the same provider that applicationInjector and
   * presenterProvider receive.
   */
  @Override
  public com.cytaza.chime.common.log.Logger2 getLogger() {
    return this.configProvider.b();
  }

  @Override
  public com.cytaza.chime.common.log.LogSettings getLogSettings() {
    return this.settingsProvider.b();
  }

  @Override
  public com.cytaza.chime.common.store.DownloadCleaner getDownloadCleaner() {
    return this.sessionProvider.b();
  }

  /**
   * Returns the MixpanelTracker behind userProvider, the same provider handed to
   * controllerProvider.
   */
  @Override
  public com.cytaza.chime.common.store.MixpanelTracker getTracker() {
    return this.userProvider.b();
  }

  @Override
  public SharedPreferences getSharedPreferences() {
    return this.sharedPrefsProvider.b();
  }

  @Override
  public android.support.v4.content.i getLocalBroadcastManager() {
    return this.supportLoaderProvider.b();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return this.connectivityProvider.b();
  }

  @Override
  public AudioManager getAudioManager() {
    return this.audioProvider.b();
  }

  @Override
  public DownloadManager getDownloadManager() {
    return this.downloadProvider.b();
  }

  @Override
  public SensorManager getSensorManager() {
    return this.sensorProvider.b();
  }

  @Override
  public com.cytaza.chime.sdk.client.ChimeService getNetwork() {
    return this.networkProvider.b();
  }

  @Override
  public com.cytaza.chime.sdk.rest.RoomsApi getUpload() {
    return this.uploadProvider.b();
  }

  @Override
  public com.cytaza.chime.sdk.rest.ChatApi getFile() {
    return this.fileProvider.b();
  }

  @Override
  public com.cytaza.chime.sdk.rest.jivew.FileService getMedia() {
    return this.mediaProvider.b();
  }

  @Override
  public com.cytaza.chime.sdk.rest.VidyoApi getCache() {
    return this.cacheProvider.b();
  }

  /**
   * Returns the value of getRetrofit() on the parent. Use getSecureRetrofit() or getAuthRetrofit()
   * for the other two Retrofit instances.
   */
  @Override
  public Retrofit getRetrofit() {
    return this.retrofitProvider.b();
  }

  @Override
  public Retrofit getSecureRetrofit() {
    return this.secureRetrofitProvider.b();
  }

  @Override
  public Retrofit getAuthRetrofit() {
    return this.authRetrofitProvider.b();
  }

  @Override
  public com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater getAuth() {
    return this.authProvider.b();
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
   * Runs applicationInjector on the given application, which supplies it with the LogSettings and
   * Logger2 providers. The argument is passed through unchecked.
   */
  @Override
  public void inject(ChimeApplication application) {
    applicationInjector.a(application);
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
  public com.cytaza.chime.sdk.util.UploadHelper getStats() {
    return this.statsProvider.b();
  }

  @Override
  public com.cytaza.chime.utils.OrientationDetector getResources() {
    return this.resourceProvider.b();
  }

  @Override
  public com.cytaza.chime.utils.AppPreferences getAppPreferences() {
    return this.formatterProvider.b();
  }

  @Override
  public com.cytaza.chime.model.PresenceCache getPresenceCache() {
    return this.prefsProvider.b();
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
   * Runs the chain built at the end of initialize: activityInjector wraps controllerProvider,
   * which uses presenterProvider and userProvider. The argument is passed through unchecked.
   */
  @Override
  public void injectActivity(ProfileActivity activity) {
    activityInjector.a(activity);
  }

  /**
   * Collects the parent component before build(). A Builder can call build() more than once. Each
   * call makes a separate DaggerProfileComponent that reads from the same parent.
   */
  public static final class Builder {
    /**
     * Set to a default instance by build() when not supplied. Nothing in this class reads it
     * afterwards.
     */
    private ProfileActivity.ProfileActivityModule profileActivityModule;
    private ChimeActivityModule.ChimeAppComponent component;

    private Builder() {
    }

    /**
     * The parent component is the only required input. Leaving it unset fails with
     * IllegalStateException here rather than later inside a provider.
     */
    public ProfileActivity.ProfileActivityComponent build() {
      // Defaulting happens inside build(), so calling build() repeatedly keeps the first default
      // instead of creating a new one.
      if (profileActivityModule == null) {
        this.profileActivityModule = new ProfileActivity.ProfileActivityModule();
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerProfileComponent(this);
    }

    /**
     * Null is rejected here with NullPointerException, at set time. If this is called twice, the
     * last non-null value wins.
     */
    public Builder chimeAppComponent(ChimeActivityModule.ChimeAppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
