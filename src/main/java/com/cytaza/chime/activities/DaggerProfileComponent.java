/*
 * Builds a ProfileActivityComponent whose objects all come from a parent
 * ChimeActivityWithConnection.ActivityComponent handed to the Builder. initialize() wraps each
 * parent method in a Factory. Each Factory's get() calls that method again on every request and
 * turns a null result into a NullPointerException. The same Factory fields are then passed into
 * member injectors: one fills ChimeApplication, and a chain covers ChimeActivity and
 * ChimeActivityWithConnection for inject(ProfileActivity). Callers must obtain a Builder through
 * builder() and call chimeAppComponent() before build(), because build() refuses to run without a
 * parent.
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
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Component for ProfileActivity that depends on a parent ChimeAppComponent. Almost every object it
 * exposes is forwarded from that parent through a provider field. The only injection it adds
 * itself is the chain that ends in inject(ProfileActivity).
 */
public final class DaggerProfileComponent implements ProfileActivity.ProfileActivityComponent {
  /**
   * Fills ChimeActivityWithConnection members. It is built from presenterProvider, which covers
   * the ChimeActivity level, and userProvider. activityInjector reuses this injector, so any
   * change here changes inject(ProfileActivity) as well.
   */
  private MembersInjector<ChimeActivityWithConnection> controllerProvider;
  /**
   * Injector for the ChimeActivity level, built from formatterProvider, configProvider,
   * busProvider and sensorProvider. Its own supertype injector is MembersInjectors.noOp(), so it
   * is the bottom of the injection chain.
   */
  private MembersInjector<ChimeActivity> presenterProvider;
  /**
   * Holds AppPreferences, fetched through the parent's getTokenStore(). It is one of the four
   * providers handed to the ChimeActivity injector, and getTokenStore() on this component also
   * reads it.
   */
  private Provider<com.cytaza.chime.utils.AppPreferences>
      formatterProvider;
  /**
   * Holds Logger2, fetched through the parent's getAccountStore(). This is the only provider
   * passed to both the ChimeApplication injector and the ChimeActivity injector, so it must be
   * assigned before either of them is created.
   */
  private Provider<com.cytaza.chime.common.log.Logger2>
      configProvider;
  /**
   * Holds the ShakeDetector from the parent's getShakeDetector(). It is passed to the
   * ChimeActivity injector, which makes its assignment in initialize() order-sensitive.
   */
  private Provider<ShakeDetector> busProvider;
  /**
   * Holds UploadHelper from the parent's getRequestHelper(). It is read only by getRequestHelper()
   * on this component and feeds no injector.
   */
  private Provider<com.cytaza.chime.sdk.util.UploadHelper> statsProvider;
  private Provider<Context> contextProvider;
  /**
   * Holds LogSettings from the parent's getSettingsStore(). It is passed to the ChimeApplication
   * injector together with configProvider.
   */
  private Provider<com.cytaza.chime.common.log.LogSettings>
      settingsProvider;
  /**
   * Holds OrientationDetector from the parent's getPreferences(). It is reached only through
   * getPreferences() here.
   */
  private Provider<com.cytaza.chime.utils.OrientationDetector>
      resourceProvider;
  private Provider<AudioManager> audioProvider;
  private Provider<Handler> handlerProvider;
  /**
   * Holds MixpanelTracker from the parent's getImageLoader(). It is the one provider added at the
   * ChimeActivityWithConnection level of the injection chain.
   */
  private Provider<com.cytaza.chime.common.store.MixpanelTracker>
      userProvider;
  private Provider<LocalBroadcastManager> supportLoaderProvider;
  /**
   * SensorManager from the parent. It is exposed through getSensorManager() and also passed to the
   * ChimeActivity injector.
   */
  private Provider<SensorManager> sensorProvider;
  /**
   * Holds PresenceCache from the parent's getServiceHelper(). It is read only through
   * getServiceHelper() on this component.
   */
  private Provider<com.cytaza.chime.model.PresenceCache>
      prefsProvider;
  private Provider<DownloadManager> downloadProvider;
  /**
   * Holds DownloadCleaner from the parent's getNetworkClient(). The field name, type and method
   * name differ, so wire it by the parent method it calls.
   */
  private Provider<com.cytaza.chime.common.store.DownloadCleaner>
      sessionProvider;
  private Provider<SharedPreferences> sharedPrefsProvider;
  private Provider<ConnectivityManager> connectivityProvider;
  private Provider<com.cytaza.chime.sdk.client.ChimeService>
      networkProvider;
  /**
   * This and the next three fields hold RoomsApi, ChatApi, FileService and VidyoApi, in that
   * order. Their names do not follow their types, so match each field to the parent method its
   * Factory calls.
   */
  private Provider<com.cytaza.chime.sdk.rest.RoomsApi>
      uploadProvider;
  private Provider<com.cytaza.chime.sdk.rest.ChatApi>
      fileProvider;
  private Provider<com.cytaza.chime.sdk.rest.jivew.FileService>
      mediaProvider;
  private Provider<com.cytaza.chime.sdk.rest.VidyoApi>
      cacheProvider;
  /**
   * The three Retrofit fields share one type, so the compiler cannot catch a mix-up. Only the
   * parent method each Factory calls tells them apart: serviceRetrofit(), fileServiceRetrofit()
   * and chatRetrofit().
   */
  private Provider<Retrofit> retrofitProvider;
  private Provider<Retrofit> secureRetrofitProvider;
  private Provider<Retrofit> authRetrofitProvider;
  private Provider<com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater>
      authProvider;
  private Provider<AccountManager> accountManagerProvider;
  private Provider<ContentResolver> contentResolverProvider;
  /**
   * Fills ChimeApplication members from settingsProvider and configProvider. It is invoked only by
   * inject(ChimeApplication).
   */
  private MembersInjector<ChimeApplication> applicationInjector;
  private Provider<Application> applicationProvider;
  private Provider<ChimeApplication> chimeApplicationProvider;
  private Provider<MimeTypeMap> mimeTypeMapProvider;
  /**
   * Entry point for inject(ProfileActivity). It adds no members of its own beyond what
   * controllerProvider injects.
   */
  private MembersInjector<ProfileActivity> activityInjector;
  private Provider<Activity> activityProvider;

  /**
   * Only Builder.build() calls this, and build() has already rejected a missing parent, so
   * builder.component is non-null here. The assert itself runs only when assertions are enabled.
   */
  private DaggerProfileComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * A fresh Builder has no parent set. Calling build() on it before chimeAppComponent() throws
   * IllegalStateException.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each anonymous Factory copies builder.component into its own final field when it is created.
   * Later changes to the Builder therefore do not reach this component. Order matters where
   * create() receives provider fields: it gets their current values, so a provider assigned after
   * the injector that needs it would be passed as null.
   */
  private void initialize(final Builder builder) {
    this.activityProvider = new Factory<Activity>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      // get() asks the parent component on every call. Nothing is cached in this class, so the
      // instance's lifetime is whatever the parent's getter gives.
      @Override
      public Activity get() {
        return getActivity2();
      }

      public Activity getActivity2() {
        // The parent is asked again on each call. Whether two calls return the same Activity
        // depends entirely on the parent.
        Activity provided = component.getActivity2();
        // Example: if the parent's getActivity2() returns null, get() throws NullPointerException
        // with this message instead of passing null on. Every getter of this component therefore
        // either returns non-null or throws.
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Same forwarding and null check as above. The result is read only by getContext() here.
    this.contextProvider = new Factory<Context>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public Context get() {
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
    // Maps to the parent's getAccountStore(), which returns Logger2. It must be assigned before
    // applicationInjector and presenterProvider are created below, because both receive this
    // field.
    this.configProvider = new Factory<
        com.cytaza.chime.common.log.Logger2>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.common.log.Logger2 get() {
        return getAccountStore();
      }

      public com.cytaza.chime.common.log.Logger2 getAccountStore() {
        com.cytaza.chime.common.log.Logger2 provided = component.getAccountStore();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Maps to getSettingsStore(). Like configProvider, it is assigned before applicationInjector,
    // which captures it.
    this.settingsProvider = new Factory<
        com.cytaza.chime.common.log.LogSettings>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.common.log.LogSettings get() {
        return getSettingsStore();
      }

      public com.cytaza.chime.common.log.LogSettings getSettingsStore() {
        com.cytaza.chime.common.log.LogSettings provided = component.getSettingsStore();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The parent's getNetworkClient() supplies a DownloadCleaner. The same method name is used on
    // this component's getter, so callers see the same mapping.
    this.sessionProvider = new Factory<
        com.cytaza.chime.common.store.DownloadCleaner>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.common.store.DownloadCleaner get() {
        return getNetworkClient();
      }

      public com.cytaza.chime.common.store.DownloadCleaner getNetworkClient() {
        com.cytaza.chime.common.store.DownloadCleaner provided = component.getNetworkClient();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Must be set before controllerProvider is created, since that injector takes this field as
    // its second argument.
    this.userProvider = new Factory<
        com.cytaza.chime.common.store.MixpanelTracker>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.common.store.MixpanelTracker get() {
        return getImageLoader();
      }

      public com.cytaza.chime.common.store.MixpanelTracker getImageLoader() {
        com.cytaza.chime.common.store.MixpanelTracker provided = component.getImageLoader();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.sharedPrefsProvider = new Factory<SharedPreferences>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public SharedPreferences get() {
        return getSharedPreferences2();
      }

      public SharedPreferences getSharedPreferences2() {
        SharedPreferences provided = component.getSharedPreferences2();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Forwards to getLocalBroadcastManager(). The instance is exposed only through that getter.
    this.supportLoaderProvider = new Factory<
        LocalBroadcastManager>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public LocalBroadcastManager get() {
        return getLocalBroadcastManager();
      }

      public LocalBroadcastManager getLocalBroadcastManager() {
        LocalBroadcastManager provided = component.getLocalBroadcastManager();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.connectivityProvider = new Factory<ConnectivityManager>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public ConnectivityManager get() {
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
    this.audioProvider = new Factory<AudioManager>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public AudioManager get() {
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
    this.downloadProvider = new Factory<DownloadManager>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public DownloadManager get() {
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
    // Assigned before presenterProvider, which captures it as its last argument.
    this.sensorProvider = new Factory<SensorManager>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public SensorManager get() {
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
    // Forwards to chimeService(). A null from the parent throws here rather than at the point of
    // use.
    this.networkProvider = new Factory<
        com.cytaza.chime.sdk.client.ChimeService>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.client.ChimeService get() {
        return chimeService();
      }

      public com.cytaza.chime.sdk.client.ChimeService chimeService() {
        com.cytaza.chime.sdk.client.ChimeService provided = component.chimeService();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.uploadProvider = new Factory<
        com.cytaza.chime.sdk.rest.RoomsApi>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.rest.RoomsApi get() {
        return roomsApi();
      }

      public com.cytaza.chime.sdk.rest.RoomsApi roomsApi() {
        com.cytaza.chime.sdk.rest.RoomsApi provided = component.roomsApi();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.fileProvider = new Factory<
        com.cytaza.chime.sdk.rest.ChatApi>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.rest.ChatApi get() {
        return chatApi();
      }

      public com.cytaza.chime.sdk.rest.ChatApi chatApi() {
        com.cytaza.chime.sdk.rest.ChatApi provided = component.chatApi();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.mediaProvider = new Factory<
        com.cytaza.chime.sdk.rest.jivew.FileService>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.rest.jivew.FileService get() {
        return fileService();
      }

      public com.cytaza.chime.sdk.rest.jivew.FileService fileService() {
        com.cytaza.chime.sdk.rest.jivew.FileService provided = component.fileService();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.cacheProvider = new Factory<
        com.cytaza.chime.sdk.rest.VidyoApi>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.rest.VidyoApi get() {
        return vidyoApi();
      }

      public com.cytaza.chime.sdk.rest.VidyoApi vidyoApi() {
        com.cytaza.chime.sdk.rest.VidyoApi provided = component.vidyoApi();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Calls serviceRetrofit(). Pointing it at one of the other two Retrofit methods would still
    // compile, because all three return Retrofit.
    this.retrofitProvider = new Factory<Retrofit>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public Retrofit get() {
        return serviceRetrofit();
      }

      public Retrofit serviceRetrofit() {
        Retrofit provided = component.serviceRetrofit();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Forwards to fileServiceRetrofit(); it must stay distinct from retrofitProvider and
    // authRetrofitProvider.
    this.secureRetrofitProvider = new Factory<Retrofit>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public Retrofit get() {
        return fileServiceRetrofit();
      }

      public Retrofit fileServiceRetrofit() {
        Retrofit provided = component.fileServiceRetrofit();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Forwards to chatRetrofit(); it must stay distinct from the other two Retrofit providers.
    this.authRetrofitProvider = new Factory<Retrofit>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public Retrofit get() {
        return chatRetrofit();
      }

      public Retrofit chatRetrofit() {
        Retrofit provided = component.chatRetrofit();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Holds a FileAttachmentConfigUpdater, obtained through the parent's getLoadingNotifier().
    this.authProvider = new Factory<
        com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater get() {
        return getLoadingNotifier();
      }

      public com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater getLoadingNotifier() {
        com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater provided = component.getLoadingNotifier();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.accountManagerProvider = new Factory<AccountManager>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public AccountManager get() {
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
    this.contentResolverProvider = new Factory<ContentResolver>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public ContentResolver get() {
        return contentResolver();
      }

      public ContentResolver contentResolver() {
        ContentResolver provided = component.contentResolver();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The supertype slot is noOp() because nothing above ChimeApplication is injected here. The
    // arguments are positional, so swapping settingsProvider and configProvider would change which
    // object fills which member.
    this.applicationInjector = com.cytaza.chime.ChimeApplicationMembersInjector.create(
        MembersInjectors.noOp(), settingsProvider, configProvider);
    // Application and ChimeApplication come from two separate parent methods. Each is null-checked
    // independently, so one can fail while the other succeeds.
    this.applicationProvider = new Factory<Application>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public Application get() {
        return getApplication2();
      }

      public Application getApplication2() {
        Application provided = component.getApplication2();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.chimeApplicationProvider = new Factory<ChimeApplication>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public ChimeApplication get() {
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
    this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public MimeTypeMap get() {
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
    // UploadHelper comes through getRequestHelper(). Nothing below depends on this field, so its
    // position in this sequence is free.
    this.statsProvider = new Factory<
        com.cytaza.chime.sdk.util.UploadHelper>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.sdk.util.UploadHelper get() {
        return getRequestHelper();
      }

      public com.cytaza.chime.sdk.util.UploadHelper getRequestHelper() {
        com.cytaza.chime.sdk.util.UploadHelper provided = component.getRequestHelper();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // OrientationDetector comes through the parent's getPreferences().
    this.resourceProvider = new Factory<
        com.cytaza.chime.utils.OrientationDetector>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.utils.OrientationDetector get() {
        return getPreferences();
      }

      public com.cytaza.chime.utils.OrientationDetector getPreferences() {
        com.cytaza.chime.utils.OrientationDetector provided = component.getPreferences();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // AppPreferences comes through getTokenStore(). It must be assigned before presenterProvider,
    // which receives it as its first provider.
    this.formatterProvider = new Factory<
        com.cytaza.chime.utils.AppPreferences>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.utils.AppPreferences get() {
        return getTokenStore();
      }

      public com.cytaza.chime.utils.AppPreferences getTokenStore() {
        com.cytaza.chime.utils.AppPreferences provided = component.getTokenStore();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // PresenceCache comes through the parent's getServiceHelper().
    this.prefsProvider = new Factory<
        com.cytaza.chime.model.PresenceCache>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public com.cytaza.chime.model.PresenceCache get() {
        return getServiceHelper();
      }

      public com.cytaza.chime.model.PresenceCache getServiceHelper() {
        com.cytaza.chime.model.PresenceCache provided = component.getServiceHelper();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Forwards to getMainHandler(). The Handler is exposed only through the matching getter.
    this.handlerProvider = new Factory<Handler>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public Handler get() {
        return getMainHandler();
      }

      public Handler getMainHandler() {
        Handler provided = component.getMainHandler();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // This is the last provider that the ChimeActivity injector needs. The injector is created
    // right after, so this assignment must stay above it.
    this.busProvider = new Factory<ShakeDetector>() {
      private final ChimeActivityWithConnection.ActivityComponent component = builder.component;

      @Override
      public ShakeDetector get() {
        return getShakeDetector();
      }

      public ShakeDetector getShakeDetector() {
        ShakeDetector provided = component.getShakeDetector();
        if (provided == null) {
          throw new NullPointerException(
              "Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Members injection is chained from the base activity class down to ProfileActivity.
    this.presenterProvider = BaseActivityMembersInjector.create(
        MembersInjectors.noOp(),
        formatterProvider, configProvider, busProvider, sensorProvider);
    // Takes presenterProvider as its first argument, so presenterProvider must already be built.
    // userProvider supplies the one provider added at this level.
    this.controllerProvider = ActivityMembersInjector.create(
        presenterProvider, userProvider);
    // delegatingTo reuses the ChimeActivityWithConnection injector for ProfileActivity. Only
    // members declared in those superclasses are filled.
    this.activityInjector = MembersInjectors.delegatingTo(controllerProvider);
  }

  /**
   * This getter and those below simply call the matching Factory. Each call reaches the parent
   * again, so nothing here fixes an instance's lifetime.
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
   * Returns Logger2 through configProvider. It is the same source that fills Logger2 members
   * during injection.
   */
  @Override
  public com.cytaza.chime.common.log.Logger2 getAccountStore() {
    return this.configProvider.get();
  }

  @Override
  public com.cytaza.chime.common.log.LogSettings getSettingsStore() {
    return this.settingsProvider.get();
  }

  @Override
  public com.cytaza.chime.common.store.DownloadCleaner getNetworkClient() {
    return this.sessionProvider.get();
  }

  /**
   * Returns MixpanelTracker through userProvider. It is the same object source used for
   * ChimeActivityWithConnection injection.
   */
  @Override
  public com.cytaza.chime.common.store.MixpanelTracker getImageLoader() {
    return this.userProvider.get();
  }

  @Override
  public SharedPreferences getSharedPreferences2() {
    return this.sharedPrefsProvider.get();
  }

  @Override
  public LocalBroadcastManager getLocalBroadcastManager() {
    return this.supportLoaderProvider.get();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return this.connectivityProvider.get();
  }

  @Override
  public AudioManager getAudioManager() {
    return this.audioProvider.get();
  }

  @Override
  public DownloadManager getDownloadManager() {
    return this.downloadProvider.get();
  }

  @Override
  public SensorManager getSensorManager() {
    return this.sensorProvider.get();
  }

  @Override
  public com.cytaza.chime.sdk.client.ChimeService chimeService() {
    return this.networkProvider.get();
  }

  @Override
  public com.cytaza.chime.sdk.rest.RoomsApi roomsApi() {
    return this.uploadProvider.get();
  }

  @Override
  public com.cytaza.chime.sdk.rest.ChatApi chatApi() {
    return this.fileProvider.get();
  }

  @Override
  public com.cytaza.chime.sdk.rest.jivew.FileService fileService() {
    return this.mediaProvider.get();
  }

  @Override
  public com.cytaza.chime.sdk.rest.VidyoApi vidyoApi() {
    return this.cacheProvider.get();
  }

  /**
   * Returns the value of serviceRetrofit() on the parent. Use fileServiceRetrofit() or chatRetrofit()
   * for the other two Retrofit instances.
   */
  @Override
  public Retrofit serviceRetrofit() {
    return this.retrofitProvider.get();
  }

  @Override
  public Retrofit fileServiceRetrofit() {
    return this.secureRetrofitProvider.get();
  }

  @Override
  public Retrofit chatRetrofit() {
    return this.authRetrofitProvider.get();
  }

  @Override
  public com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater getLoadingNotifier() {
    return this.authProvider.get();
  }

  @Override
  public AccountManager getAccountManager() {
    return this.accountManagerProvider.get();
  }

  @Override
  public ContentResolver contentResolver() {
    return this.contentResolverProvider.get();
  }

  /**
   * Fills the given application's members from LogSettings and Logger2. Each is fetched from the
   * parent at the moment of the call.
   */
  @Override
  public void inject(ChimeApplication application) {
    applicationInjector.injectMembers(application);
  }

  @Override
  public Application getApplication2() {
    return this.applicationProvider.get();
  }

  @Override
  public ChimeApplication getChimeApplication() {
    return this.chimeApplicationProvider.get();
  }

  @Override
  public MimeTypeMap getMimeTypeMap() {
    return this.mimeTypeMapProvider.get();
  }

  @Override
  public com.cytaza.chime.sdk.util.UploadHelper getRequestHelper() {
    return this.statsProvider.get();
  }

  /**
   * Returns OrientationDetector through resourceProvider.
   */
  @Override
  public com.cytaza.chime.utils.OrientationDetector getPreferences() {
    return this.resourceProvider.get();
  }

  /**
   * Returns AppPreferences through formatterProvider. Values injected into activities come from
   * the same provider.
   */
  @Override
  public com.cytaza.chime.utils.AppPreferences getTokenStore() {
    return this.formatterProvider.get();
  }

  /**
   * Returns PresenceCache through prefsProvider.
   */
  @Override
  public com.cytaza.chime.model.PresenceCache getServiceHelper() {
    return this.prefsProvider.get();
  }

  @Override
  public Handler getMainHandler() {
    return this.handlerProvider.get();
  }

  /**
   * Returns ShakeDetector through busProvider, the same source the ChimeActivity injector uses.
   */
  @Override
  public ShakeDetector getShakeDetector() {
    return this.busProvider.get();
  }

  /**
   * Runs the chain from ChimeActivity up to ChimeActivityWithConnection on the given activity.
   * Fields are filled with whatever the parent returns at call time, so they must not be read
   * before this call.
   */
  @Override
  public void inject(ProfileActivity activity) {
    activityInjector.injectMembers(activity);
  }

  /**
   * Collects the parent component before construction. Only the parent can be set; the module is
   * defaulted by build().
   */
  public static final class Builder {
    /**
     * There is no setter for this field. build() creates a new ProfileActivityModule when it is
     * still null, and a later build() on the same Builder keeps that one.
     */
    private ProfileActivity.ProfileActivityModule profileActivityModule;
    private ChimeActivityWithConnection.ActivityComponent component;

    private Builder() {
    }

    /**
     * Trace: builder().build() first defaults the module, then finds component null and throws
     * IllegalStateException. builder().chimeAppComponent(c).build() returns a component wired to
     * c.
     */
    public ProfileActivity.ProfileActivityComponent build() {
      if (profileActivityModule == null) {
        this.profileActivityModule = new ProfileActivity.ProfileActivityModule();
      }
      // Reached only if chimeAppComponent() was never called, because that setter already rejects
      // null.
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerProfileComponent(this);
    }

    /**
     * A null argument fails here with NullPointerException("component"). A second call replaces
     * the earlier parent, and the method returns this so calls can be chained.
     */
    public Builder chimeAppComponent(ChimeActivityWithConnection.ActivityComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
