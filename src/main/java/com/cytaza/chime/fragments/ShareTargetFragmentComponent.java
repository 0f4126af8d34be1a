/*
 * Implements the share-target fragment component by forwarding most requests to a parent
 * ShareTargetActivity.ShareTargetComponent given to its Builder. initialize wraps each parent
 * method in a provider that calls it on every get() and throws NullPointerException on a null
 * result. The getters that share those methods' names simply call the providers. Three getters
 * return new subcomponents for the contacts, group list and recent fragments. All three inject
 * through a ShareTargetFragment injector fed by this component's logger provider. A Builder with
 * both module and component set is needed before any of this exists.
 */
package com.cytaza.chime.fragments;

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
import com.cytaza.chime.activities.ShareTargetActivity;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.OrientationDetector;

import retrofit2.Retrofit;

/**
 * Every object returned by the plain getters comes from the parent component at call time. This
 * class adds null checks and the members injectors on top of that.
 */
public final class ShareTargetFragmentComponent implements ShareTargetFragment.ShareTargetComponent {
  /**
   * Each provider field is assigned once in initialize and is read by the getter named after the
   * parent method it wraps; for example, getActivity2 reads activityProvider.
   */
  private javax.inject.Provider<Activity> activityProvider;

  private javax.inject.Provider<Context> contextProvider;

  /**
   * Backed by the parent's getAccountStore. Besides serving getAccountStore here, it feeds the
   * ShareTargetFragment injector of each subcomponent and every application injector.
   */
  private javax.inject.Provider<Logger2> loggerProvider;

  /**
   * Backed by the parent's getSettingsStore, and passed together with loggerProvider to each
   * application injector built in this file.
   */
  private javax.inject.Provider<LogSettings> logSettingsProvider;

  /**
   * Backed by the parent's getNetworkClient.
   */
  private javax.inject.Provider<DownloadCleaner> downloadCleanerProvider;

  /**
   * Backed by the parent's getImageLoader.
   */
  private javax.inject.Provider<MixpanelTracker> trackerProvider;

  private javax.inject.Provider<SharedPreferences> sharedPreferencesProvider;

  private javax.inject.Provider<android.support.v4.content.LocalBroadcastManager> localBroadcastManagerProvider;

  private javax.inject.Provider<ConnectivityManager> connectivityManagerProvider;

  private javax.inject.Provider<AudioManager> audioManagerProvider;

  private javax.inject.Provider<DownloadManager> downloadManagerProvider;

  private javax.inject.Provider<SensorManager> sensorManagerProvider;

  private javax.inject.Provider<ChimeService> chimeServiceProvider;

  private javax.inject.Provider<RoomsApi> roomsApiProvider;

  private javax.inject.Provider<ChatApi> chatApiProvider;

  private javax.inject.Provider<FileService> fileServiceProvider;

  private javax.inject.Provider<VidyoApi> vidyoApiProvider;

  /**
   * The three Retrofit providers share one type and differ only in the parent method behind them:
   * serviceRetrofit, chatRetrofit and fileServiceRetrofit, in that order. If two of their
   * assignments in initialize were swapped, callers would get the wrong instance and no error
   * would be raised.
   */
  private javax.inject.Provider<Retrofit> primaryRetrofitProvider;

  private javax.inject.Provider<Retrofit> secondaryRetrofitProvider;

  private javax.inject.Provider<Retrofit> tertiaryRetrofitProvider;

  /**
   * Backed by the parent's getLoadingNotifier.
   */
  private javax.inject.Provider<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;

  private javax.inject.Provider<AccountManager> accountManagerProvider;

  private javax.inject.Provider<ContentResolver> contentResolverProvider;

  /**
   * Serves inject(ChimeApplication) and is built in initialize from the settings and logger
   * providers.
   */
  private dagger.MembersInjector<ChimeApplication> chimeApplicationInjector;

  private javax.inject.Provider<Application> applicationProvider;

  private javax.inject.Provider<ChimeApplication> chimeApplicationProvider;

  private javax.inject.Provider<MimeTypeMap> mimeTypeMapProvider;

  /**
   * Backed by the parent's getRequestHelper.
   */
  private javax.inject.Provider<UploadHelper> uploadHelperProvider;

  /**
   * Backed by the parent's getPreferences.
   */
  private javax.inject.Provider<OrientationDetector> orientationDetectorProvider;

  /**
   * Backed by the parent's getTokenStore.
   */
  private javax.inject.Provider<AppPreferences> appPreferencesProvider;

  /**
   * Backed by the parent's getServiceHelper.
   */
  private javax.inject.Provider<PresenceCache> presenceCacheProvider;

  private javax.inject.Provider<Handler> handlerProvider;

  /**
   * Holds the ShakeDetector supplied by the parent's getShakeDetector, and is read by
   * getShakeDetector here.
   */
  private javax.inject.Provider<com.squareup.seismic.ShakeDetector> busProvider;

  /**
   * Reached only through build(), which passes itself, so builder is never null here.
   */
  private ShareTargetFragmentComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Each call returns a fresh, empty Builder; no state is shared between builders.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each factory below copies builder.component into its own final field when the factory is
   * created, so later changes to the builder do not reach a component that is already built.
   * Assignment order matters where a later value reads an earlier field, as the application
   * injector does with the logger and settings providers.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.activityProvider =
        new dagger.internal.Factory<Activity>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Activity get() {
            // The parent is asked again on each get() and no result is cached here, so whether
            // repeated calls return the same Activity depends on the parent.
            Activity provided = component.getActivity2();
            // A null from the parent fails here, when the value is requested, rather than later
            // where it is used. The same check follows every parent call in this method.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.contextProvider =
        new dagger.internal.Factory<Context>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Context get() {
            Context provided = component.getContext();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Must be assigned before the application injector below is built, since that injector is
    // given this field's current value. The subcomponents read it only after this constructor has
    // finished.
    this.loggerProvider =
        new dagger.internal.Factory<Logger2>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Logger2 get() {
            Logger2 provided = component.getAccountStore();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Assigned here for the same reason as loggerProvider: the application injector below takes
    // its current value.
    this.logSettingsProvider =
        new dagger.internal.Factory<LogSettings>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public LogSettings get() {
            LogSettings provided = component.getSettingsStore();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.downloadCleanerProvider =
        new dagger.internal.Factory<DownloadCleaner>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public DownloadCleaner get() {
            DownloadCleaner provided = component.getNetworkClient();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.trackerProvider =
        new dagger.internal.Factory<MixpanelTracker>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public MixpanelTracker get() {
            MixpanelTracker provided = component.getImageLoader();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.sharedPreferencesProvider =
        new dagger.internal.Factory<SharedPreferences>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public SharedPreferences get() {
            SharedPreferences provided = component.getSharedPreferences2();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.localBroadcastManagerProvider =
        new dagger.internal.Factory<android.support.v4.content.LocalBroadcastManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public android.support.v4.content.LocalBroadcastManager get() {
            android.support.v4.content.LocalBroadcastManager provided = component.getLocalBroadcastManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.connectivityManagerProvider =
        new dagger.internal.Factory<ConnectivityManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ConnectivityManager get() {
            ConnectivityManager provided = component.getConnectivityManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.audioManagerProvider =
        new dagger.internal.Factory<AudioManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public AudioManager get() {
            AudioManager provided = component.getAudioManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.downloadManagerProvider =
        new dagger.internal.Factory<DownloadManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public DownloadManager get() {
            DownloadManager provided = component.getDownloadManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.sensorManagerProvider =
        new dagger.internal.Factory<SensorManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public SensorManager get() {
            SensorManager provided = component.getSensorManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The SDK objects, from chimeService through fileServiceRetrofit, are taken from the parent in
    // the same way; this component creates none of them.
    this.chimeServiceProvider =
        new dagger.internal.Factory<ChimeService>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ChimeService get() {
            ChimeService provided = component.chimeService();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.roomsApiProvider =
        new dagger.internal.Factory<RoomsApi>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public RoomsApi get() {
            RoomsApi provided = component.roomsApi();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.chatApiProvider =
        new dagger.internal.Factory<ChatApi>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ChatApi get() {
            ChatApi provided = component.chatApi();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.fileServiceProvider =
        new dagger.internal.Factory<FileService>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public FileService get() {
            FileService provided = component.fileService();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.vidyoApiProvider =
        new dagger.internal.Factory<VidyoApi>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public VidyoApi get() {
            VidyoApi provided = component.vidyoApi();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.primaryRetrofitProvider =
        new dagger.internal.Factory<Retrofit>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Retrofit get() {
            Retrofit provided = component.serviceRetrofit();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.secondaryRetrofitProvider =
        new dagger.internal.Factory<Retrofit>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Retrofit get() {
            Retrofit provided = component.chatRetrofit();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.tertiaryRetrofitProvider =
        new dagger.internal.Factory<Retrofit>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Retrofit get() {
            Retrofit provided = component.fileServiceRetrofit();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.fileAttachmentConfigUpdaterProvider =
        new dagger.internal.Factory<FileAttachmentConfigUpdater>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public FileAttachmentConfigUpdater get() {
            FileAttachmentConfigUpdater provided = component.getLoadingNotifier();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // System services such as AccountManager and ContentResolver also come from the parent; they
    // are not looked up from the Context here.
    this.accountManagerProvider =
        new dagger.internal.Factory<AccountManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public AccountManager get() {
            AccountManager provided = component.getAccountManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.contentResolverProvider =
        new dagger.internal.Factory<ContentResolver>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ContentResolver get() {
            ContentResolver provided = component.contentResolver();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Must come after loggerProvider and logSettingsProvider are assigned, because create()
    // receives the field values as they are at this point and would otherwise get null. The first
    // argument is a no-op injector, so nothing is injected for the application's superclass.
    this.chimeApplicationInjector =
        ChimeApplicationMembersInjector.create(
            dagger.internal.MembersInjectors.noOp(),
            logSettingsProvider,
            loggerProvider);

    this.applicationProvider =
        new dagger.internal.Factory<Application>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Application get() {
            Application provided = component.getApplication2();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Application and ChimeApplication come from two separate parent methods, getApplication2 and
    // getChimeApplication, and nothing here checks that they return the same object.
    this.chimeApplicationProvider =
        new dagger.internal.Factory<ChimeApplication>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ChimeApplication get() {
            ChimeApplication provided = component.getChimeApplication();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.mimeTypeMapProvider =
        new dagger.internal.Factory<MimeTypeMap>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public MimeTypeMap get() {
            MimeTypeMap provided = component.getMimeTypeMap();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.uploadHelperProvider =
        new dagger.internal.Factory<UploadHelper>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public UploadHelper get() {
            UploadHelper provided = component.getRequestHelper();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.orientationDetectorProvider =
        new dagger.internal.Factory<OrientationDetector>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public OrientationDetector get() {
            OrientationDetector provided = component.getPreferences();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.appPreferencesProvider =
        new dagger.internal.Factory<AppPreferences>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public AppPreferences get() {
            AppPreferences provided = component.getTokenStore();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.presenceCacheProvider =
        new dagger.internal.Factory<PresenceCache>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public PresenceCache get() {
            PresenceCache provided = component.getServiceHelper();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.handlerProvider =
        new dagger.internal.Factory<Handler>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Handler get() {
            Handler provided = component.getMainHandler();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The field is named busProvider, but it holds the ShakeDetector provider used by
    // getShakeDetector.
    this.busProvider =
        new dagger.internal.Factory<com.squareup.seismic.ShakeDetector>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public com.squareup.seismic.ShakeDetector get() {
            com.squareup.seismic.ShakeDetector provided = component.getShakeDetector();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
  }

  /**
   * Every getter from here to getShakeDetector calls its provider. So each call reaches the parent
   * again and throws NullPointerException whenever the parent returns null.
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
    return sharedPreferencesProvider.get();
  }

  @Override
  public android.support.v4.content.LocalBroadcastManager getLocalBroadcastManager() {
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
   * Returns the parent's serviceRetrofit. chatRetrofit and fileServiceRetrofit below likewise map
   * to the parent methods with the same names.
   */
  @Override
  public Retrofit serviceRetrofit() {
    return primaryRetrofitProvider.get();
  }

  @Override
  public Retrofit chatRetrofit() {
    return secondaryRetrofitProvider.get();
  }

  @Override
  public Retrofit fileServiceRetrofit() {
    return tertiaryRetrofitProvider.get();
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
   * Fills the given application through chimeApplicationInjector. The instance is not fetched from
   * getChimeApplication, so the caller must pass the object to be filled.
   */
  @Override
  public void inject(ChimeApplication application) {
    chimeApplicationInjector.injectMembers(application);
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
    return uploadHelperProvider.get();
  }

  @Override
  public OrientationDetector getPreferences() {
    return orientationDetectorProvider.get();
  }

  @Override
  public AppPreferences getTokenStore() {
    return appPreferencesProvider.get();
  }

  @Override
  public PresenceCache getServiceHelper() {
    return presenceCacheProvider.get();
  }

  @Override
  public Handler getMainHandler() {
    return handlerProvider.get();
  }

  /**
   * Reads busProvider, which wraps the parent's getShakeDetector.
   */
  @Override
  public com.squareup.seismic.ShakeDetector getShakeDetector() {
    return busProvider.get();
  }

  /**
   * Builds a new FragmentSubcomponent on each call, so its injectors are created again each time.
   * They read this component's logger and settings providers, which initialize has already set by
   * then.
   */
  @Override
  public ContactsFragment.ContactsComponent getContactsComponent() {
    return new FragmentSubcomponent();
  }

  /**
   * Also new on each call. GroupListFragment caches the one it receives, so each fragment instance
   * works with a single subcomponent.
   */
  @Override
  public GroupListFragment.GroupListFragmentInjector getShareComponent() {
    return new GroupListFragmentSubcomponent();
  }

  /**
   * New on each call, like the two getters above.
   */
  @Override
  public RecentFragment.RecentFragmentComponent getRecentComponent() {
    return new ActivityScopedInjectorImpl();
  }

  /**
   * Sets up RecentFragment through the ShareTargetFragment injector. A RecentFragment therefore
   * receives what that injector sets, and nothing declared on RecentFragment itself.
   */
  private final class ActivityScopedInjectorImpl implements RecentFragment.RecentFragmentComponent {
    private final RecentFragment.RecentFragmentModule recentFragmentModule;

    private dagger.MembersInjector<ShareTargetFragment> shareTargetFragmentInjector;

    private dagger.MembersInjector<RecentFragment> recentFragmentInjector;

    private dagger.MembersInjector<ChimeApplication> chimeApplicationInjector;

    /**
     * Creates the module first, then the injectors. initialize reads the enclosing component's
     * loggerProvider and logSettingsProvider. These are already set, because the enclosing
     * constructor finishes its own initialize before getRecentComponent can be called.
     */
    private ActivityScopedInjectorImpl() {
      this.recentFragmentModule = new RecentFragment.RecentFragmentModule();
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // The superclass step is a no-op, and the logger provider passed in belongs to the enclosing
      // component, so every subcomponent shares it.
      this.shareTargetFragmentInjector =
          ShareTargetFragment_MembersInjector.create(
              dagger.internal.MembersInjectors.noOp(),
              loggerProvider);

      // Must follow the assignment above. delegatingTo takes the injector it is given at this
      // moment, so reordering the two would pass null.
      this.recentFragmentInjector =
          dagger.internal.MembersInjectors.delegatingTo(shareTargetFragmentInjector);

      // Built the same way as the enclosing component's application injector, from the same two
      // providers.
      this.chimeApplicationInjector =
          ChimeApplicationMembersInjector.create(
              dagger.internal.MembersInjectors.noOp(),
              logSettingsProvider,
              loggerProvider);
    }

    /**
     * Runs the delegated ShareTargetFragment injector on target.
     */
    @Override
    public void inject(RecentFragment target) {
      recentFragmentInjector.injectMembers(target);
    }
  }

  /**
   * Injects GroupListFragment through a ShareTargetFragment injector reached via delegatingTo. It
   * is handed out by getShareComponent.
   */
  private final class GroupListFragmentSubcomponent implements GroupListFragment.GroupListFragmentInjector {
    private final GroupListFragment.GroupListFragmentModule groupListFragmentModule;

    private dagger.MembersInjector<ShareTargetFragment> shareTargetFragmentInjector;

    private dagger.MembersInjector<GroupListFragment> groupListFragmentInjector;

    private dagger.MembersInjector<ChimeApplication> chimeApplicationInjector;

    private GroupListFragmentSubcomponent() {
      this.groupListFragmentModule = new GroupListFragment.GroupListFragmentModule();
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Each subcomponent instance gets its own ShareTargetFragment injector, built from the
      // shared logger provider.
      this.shareTargetFragmentInjector =
          ShareTargetFragment_MembersInjector.create(
              dagger.internal.MembersInjectors.noOp(),
              loggerProvider);

      // Order matters here as well: the field above must already hold the injector before it is
      // passed to delegatingTo.
      this.groupListFragmentInjector =
          dagger.internal.MembersInjectors.delegatingTo(shareTargetFragmentInjector);

      this.chimeApplicationInjector =
          ChimeApplicationMembersInjector.create(
              dagger.internal.MembersInjectors.noOp(),
              logSettingsProvider,
              loggerProvider);
    }

    /**
     * GroupListFragment calls this from onCreate before super.onCreate, so its ShareTargetFragment
     * members are set before the superclass setup runs.
     */
    @Override
    public void injectGroupListFragment(GroupListFragment target) {
      groupListFragmentInjector.injectMembers(target);
    }
  }

  /**
   * Serves ContactsFragment through getContactsComponent and follows the same pattern as the two
   * subcomponents above.
   */
  private final class FragmentSubcomponent implements ContactsFragment.ContactsComponent {
    private final ContactsFragment.ContactsModule contactsModule;

    private dagger.MembersInjector<ShareTargetFragment> shareTargetFragmentInjector;

    private dagger.MembersInjector<ContactsFragment> contactsFragmentInjector;

    private dagger.MembersInjector<ChimeApplication> chimeApplicationInjector;

    private FragmentSubcomponent() {
      this.contactsModule = new ContactsFragment.ContactsModule();
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // As in the other subcomponents, the ShareTargetFragment injector is created first and then
      // reused for ContactsFragment on the next step.
      this.shareTargetFragmentInjector =
          ShareTargetFragment_MembersInjector.create(
              dagger.internal.MembersInjectors.noOp(),
              loggerProvider);

      this.contactsFragmentInjector =
          dagger.internal.MembersInjectors.delegatingTo(shareTargetFragmentInjector);

      this.chimeApplicationInjector =
          ChimeApplicationMembersInjector.create(
              dagger.internal.MembersInjectors.noOp(),
              logSettingsProvider,
              loggerProvider);
    }

    /**
     * Sets on target what the ShareTargetFragment injector sets; ContactsFragment's own fields are
     * not touched here.
     */
    @Override
    public void inject(ContactsFragment target) {
      contactsFragmentInjector.injectMembers(target);
    }
  }

  /**
   * Collects the module and the parent component. Both setters reject null at once and return the
   * builder for chaining, and build() will not run until both are set. For example,
   * builder().component(c).build() throws IllegalStateException with "module must be set".
   */
  public static final class Builder {
    private ShareTargetFragment.ShareTargetModule module;

    private ShareTargetActivity.ShareTargetComponent component;

    private Builder() {}

    /**
     * Checks module before component, so when neither is set the message names the module. Each
     * call creates a separate component instance.
     */
    public ShareTargetFragment.ShareTargetComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new ShareTargetFragmentComponent(this);
    }

    /**
     * Calling this again replaces the earlier module.
     */
    public Builder module(ShareTargetFragment.ShareTargetModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    /**
     * The component is read when build() runs initialize. Calling this setter later changes only
     * the builder, not components that were already built from it.
     */
    public Builder component(ShareTargetActivity.ShareTargetComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
