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
 * Exposes every dependency of the parent ShareTargetActivity.ShareTargetComponent through
 * providers that forward to it, and hands out fresh subcomponents for the contacts, group list and
 * recent fragments.
 */
public final class ShareTargetFragmentComponent implements ShareTargetFragment.ShareTargetComponent {
  private c.a.a_2<Activity> activityProvider;

  private c.a.a_2<Context> contextProvider;

  private c.a.a_2<Logger2> loggerProvider;

  private c.a.a_2<LogSettings> logSettingsProvider;

  private c.a.a_2<DownloadCleaner> downloadCleanerProvider;

  private c.a.a_2<MixpanelTracker> trackerProvider;

  private c.a.a_2<SharedPreferences> sharedPreferencesProvider;

  private c.a.a_2<android.support.v4.content.i> localBroadcastManagerProvider;

  private c.a.a_2<ConnectivityManager> connectivityManagerProvider;

  private c.a.a_2<AudioManager> audioManagerProvider;

  private c.a.a_2<DownloadManager> downloadManagerProvider;

  private c.a.a_2<SensorManager> sensorManagerProvider;

  private c.a.a_2<ChimeService> chimeServiceProvider;

  private c.a.a_2<RoomsApi> roomsApiProvider;

  private c.a.a_2<ChatApi> chatApiProvider;

  private c.a.a_2<FileService> fileServiceProvider;

  private c.a.a_2<VidyoApi> vidyoApiProvider;

  private c.a.a_2<Retrofit> primaryRetrofitProvider;

  private c.a.a_2<Retrofit> secondaryRetrofitProvider;

  private c.a.a_2<Retrofit> tertiaryRetrofitProvider;

  private c.a.a_2<FileAttachmentConfigUpdater> fileAttachmentConfigUpdaterProvider;

  private c.a.a_2<AccountManager> accountManagerProvider;

  private c.a.a_2<ContentResolver> contentResolverProvider;

  /**
   * Injects ChimeApplication through inject(ChimeApplication); it is built from
   * logSettingsProvider and loggerProvider, so it is assigned after both.
   */
  private a.b_2<ChimeApplication> chimeApplicationInjector;

  private c.a.a_2<Application> applicationProvider;

  private c.a.a_2<ChimeApplication> chimeApplicationProvider;

  private c.a.a_2<MimeTypeMap> mimeTypeMapProvider;

  private c.a.a_2<UploadHelper> uploadHelperProvider;

  private c.a.a_2<OrientationDetector> orientationDetectorProvider;

  private c.a.a_2<AppPreferences> appPreferencesProvider;

  private c.a.a_2<PresenceCache> presenceCacheProvider;

  private c.a.a_2<Handler> handlerProvider;

  private c.a.a_2<com.squareup.b.a_2> busProvider;

  /**
   * Private, so an instance is made only through Builder.build(), which has already rejected a
   * missing module or component.
   */
  private ShareTargetFragmentComponent(Builder builder) {
    // This assert runs only when assertions are enabled; the real null guard is in
    // Builder.build().
    assert builder != null;
    initialize(builder);
  }

  /**
   * Each call returns a new Builder with neither module nor component set; build() fails until
   * both are supplied.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider below reads builder.component once, when the provider is created. Calling
   * component(...) again on the same Builder after build() does not change this instance.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.activityProvider =
        new a.a.b_2<Activity>() {
          // Kept in a final field, so this provider always forwards to the parent component that
          // was set when build() ran.
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          // Nothing is cached: every call asks the parent component again, so instance identity
          // and scope are whatever the parent gives.
          @Override
          public Activity b() {
            Activity provided = component.activity();
            // A null from the parent fails here, at lookup, with a NullPointerException, rather
            // than later in the code that uses the value.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.contextProvider =
        new a.a.b_2<Context>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Context b() {
            Context provided = component.context();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.loggerProvider =
        new a.a.b_2<Logger2>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Logger2 b() {
            Logger2 provided = component.logger();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.logSettingsProvider =
        new a.a.b_2<LogSettings>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public LogSettings b() {
            LogSettings provided = component.logSettings();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.downloadCleanerProvider =
        new a.a.b_2<DownloadCleaner>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public DownloadCleaner b() {
            DownloadCleaner provided = component.downloadCleaner();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.trackerProvider =
        new a.a.b_2<MixpanelTracker>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public MixpanelTracker b() {
            MixpanelTracker provided = component.tracker();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.sharedPreferencesProvider =
        new a.a.b_2<SharedPreferences>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public SharedPreferences b() {
            SharedPreferences provided = component.sharedPreferences();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.localBroadcastManagerProvider =
        new a.a.b_2<android.support.v4.content.i>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public android.support.v4.content.i b() {
            android.support.v4.content.i provided = component.localBroadcastManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.connectivityManagerProvider =
        new a.a.b_2<ConnectivityManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ConnectivityManager b() {
            ConnectivityManager provided = component.connectivityManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.audioManagerProvider =
        new a.a.b_2<AudioManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public AudioManager b() {
            AudioManager provided = component.audioManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.downloadManagerProvider =
        new a.a.b_2<DownloadManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public DownloadManager b() {
            DownloadManager provided = component.downloadManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.sensorManagerProvider =
        new a.a.b_2<SensorManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public SensorManager b() {
            SensorManager provided = component.sensorManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.chimeServiceProvider =
        new a.a.b_2<ChimeService>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ChimeService b() {
            ChimeService provided = component.chimeService();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.roomsApiProvider =
        new a.a.b_2<RoomsApi>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public RoomsApi b() {
            RoomsApi provided = component.roomsApi();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.chatApiProvider =
        new a.a.b_2<ChatApi>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ChatApi b() {
            ChatApi provided = component.chatApi();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.fileServiceProvider =
        new a.a.b_2<FileService>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public FileService b() {
            FileService provided = component.fileService();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.vidyoApiProvider =
        new a.a.b_2<VidyoApi>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public VidyoApi b() {
            VidyoApi provided = component.vidyoApi();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The three Retrofit providers have the same type and differ only in which parent method they
    // call. A caller selects one by accessor name, so swapping the parent calls would silently
    // swap the instances.
    this.primaryRetrofitProvider =
        new a.a.b_2<Retrofit>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Retrofit b() {
            Retrofit provided = component.primaryRetrofit();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.secondaryRetrofitProvider =
        new a.a.b_2<Retrofit>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Retrofit b() {
            Retrofit provided = component.secondaryRetrofit();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.tertiaryRetrofitProvider =
        new a.a.b_2<Retrofit>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Retrofit b() {
            Retrofit provided = component.tertiaryRetrofit();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.fileAttachmentConfigUpdaterProvider =
        new a.a.b_2<FileAttachmentConfigUpdater>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public FileAttachmentConfigUpdater b() {
            FileAttachmentConfigUpdater provided = component.fileAttachmentConfigUpdater();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.accountManagerProvider =
        new a.a.b_2<AccountManager>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public AccountManager b() {
            AccountManager provided = component.accountManager();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.contentResolverProvider =
        new a.a.b_2<ContentResolver>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ContentResolver b() {
            ContentResolver provided = component.contentResolver();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Order matters here. The injector is created from the current values of logSettingsProvider
    // and loggerProvider, so moving this above their assignments would pass it nulls.
    this.chimeApplicationInjector =
        ChimeApplicationMembersInjector.create(
            a.a.c_2.a(),
            logSettingsProvider,
            loggerProvider);

    this.applicationProvider =
        new a.a.b_2<Application>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Application b() {
            Application provided = component.application();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.chimeApplicationProvider =
        new a.a.b_2<ChimeApplication>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public ChimeApplication b() {
            ChimeApplication provided = component.chimeApplication();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.mimeTypeMapProvider =
        new a.a.b_2<MimeTypeMap>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public MimeTypeMap b() {
            MimeTypeMap provided = component.mimeTypeMap();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.uploadHelperProvider =
        new a.a.b_2<UploadHelper>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public UploadHelper b() {
            UploadHelper provided = component.uploadHelper();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.orientationDetectorProvider =
        new a.a.b_2<OrientationDetector>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public OrientationDetector b() {
            OrientationDetector provided = component.orientationDetector();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.appPreferencesProvider =
        new a.a.b_2<AppPreferences>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public AppPreferences b() {
            AppPreferences provided = component.appPreferences();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.presenceCacheProvider =
        new a.a.b_2<PresenceCache>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public PresenceCache b() {
            PresenceCache provided = component.presenceCache();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.handlerProvider =
        new a.a.b_2<Handler>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public Handler b() {
            Handler provided = component.handler();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.busProvider =
        new a.a.b_2<com.squareup.b.a_2>() {
          private final ShareTargetActivity.ShareTargetComponent component = builder.component;

          @Override
          public com.squareup.b.a_2 b() {
            com.squareup.b.a_2 provided = component.bus();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
  }

  /**
   * Every accessor below forwards to its provider on each call; this class keeps no values of its
   * own.
   */
  @Override
  public Activity activity() {
    return activityProvider.b();
  }

  @Override
  public Context context() {
    return contextProvider.b();
  }

  @Override
  public Logger2 logger() {
    return loggerProvider.b();
  }

  @Override
  public LogSettings logSettings() {
    return logSettingsProvider.b();
  }

  @Override
  public DownloadCleaner downloadCleaner() {
    return downloadCleanerProvider.b();
  }

  @Override
  public MixpanelTracker tracker() {
    return trackerProvider.b();
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return sharedPreferencesProvider.b();
  }

  @Override
  public android.support.v4.content.i localBroadcastManager() {
    return localBroadcastManagerProvider.b();
  }

  @Override
  public ConnectivityManager connectivityManager() {
    return connectivityManagerProvider.b();
  }

  @Override
  public AudioManager audioManager() {
    return audioManagerProvider.b();
  }

  @Override
  public DownloadManager downloadManager() {
    return downloadManagerProvider.b();
  }

  @Override
  public SensorManager sensorManager() {
    return sensorManagerProvider.b();
  }

  @Override
  public ChimeService chimeService() {
    return chimeServiceProvider.b();
  }

  @Override
  public RoomsApi roomsApi() {
    return roomsApiProvider.b();
  }

  @Override
  public ChatApi chatApi() {
    return chatApiProvider.b();
  }

  @Override
  public FileService fileService() {
    return fileServiceProvider.b();
  }

  @Override
  public VidyoApi vidyoApi() {
    return vidyoApiProvider.b();
  }

  @Override
  public Retrofit primaryRetrofit() {
    return primaryRetrofitProvider.b();
  }

  @Override
  public Retrofit secondaryRetrofit() {
    return secondaryRetrofitProvider.b();
  }

  @Override
  public Retrofit tertiaryRetrofit() {
    return tertiaryRetrofitProvider.b();
  }

  @Override
  public FileAttachmentConfigUpdater fileAttachmentConfigUpdater() {
    return fileAttachmentConfigUpdaterProvider.b();
  }

  @Override
  public AccountManager accountManager() {
    return accountManagerProvider.b();
  }

  @Override
  public ContentResolver contentResolver() {
    return contentResolverProvider.b();
  }

  /**
   * Injects into the given application through the injector built in initialize().
   */
  @Override
  public void inject(ChimeApplication application) {
    chimeApplicationInjector.a(application);
  }

  @Override
  public Application application() {
    return applicationProvider.b();
  }

  @Override
  public ChimeApplication chimeApplication() {
    return chimeApplicationProvider.b();
  }

  @Override
  public MimeTypeMap mimeTypeMap() {
    return mimeTypeMapProvider.b();
  }

  @Override
  public UploadHelper uploadHelper() {
    return uploadHelperProvider.b();
  }

  @Override
  public OrientationDetector orientationDetector() {
    return orientationDetectorProvider.b();
  }

  @Override
  public AppPreferences appPreferences() {
    return appPreferencesProvider.b();
  }

  @Override
  public PresenceCache presenceCache() {
    return presenceCacheProvider.b();
  }

  @Override
  public Handler handler() {
    return handlerProvider.b();
  }

  @Override
  public com.squareup.b.a_2 bus() {
    return busProvider.b();
  }

  /**
   * A new subcomponent is created on every call, not cached. GroupListFragment keeps its own so it
   * builds one only once.
   */
  @Override
  public ContactsFragment.ContactsComponent getContactsComponent() {
    return new FragmentSubcomponent();
  }

  @Override
  public GroupListFragment.GroupListFragmentInjector getShareComponent() {
    return new GroupListFragmentSubcomponent();
  }

  @Override
  public RecentFragment.RecentFragmentComponent getRecentComponent() {
    return new ActivityScopedInjectorImpl();
  }

  /**
   * Built only after this component's constructor has finished, so loggerProvider and
   * logSettingsProvider from the enclosing instance are already set.
   */
  private final class ActivityScopedInjectorImpl implements RecentFragment.RecentFragmentComponent {
    private final RecentFragment.RecentFragmentModule recentFragmentModule;

    private a.b_2<ShareTargetFragment> shareTargetFragmentInjector;

    private a.b_2<RecentFragment> recentFragmentInjector;

    private a.b_2<ChimeApplication> chimeApplicationInjector;

    private ActivityScopedInjectorImpl() {
      this.recentFragmentModule = new RecentFragment.RecentFragmentModule();
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // This must be assigned before recentFragmentInjector, which is built from it and would
      // otherwise receive null.
      this.shareTargetFragmentInjector =
          ShareTargetFragment_MembersInjector.create(
              a.a.c_2.a(),
              loggerProvider);

      this.recentFragmentInjector =
          a.a.c_2.a(shareTargetFragmentInjector);

      this.chimeApplicationInjector =
          ChimeApplicationMembersInjector.create(
              a.a.c_2.a(),
              logSettingsProvider,
              loggerProvider);
    }

    /**
     * Injection goes through recentFragmentInjector, which is built from the shared
     * ShareTargetFragment injector.
     */
    @Override
    public void inject(RecentFragment target) {
      recentFragmentInjector.a(target);
    }
  }

  private final class GroupListFragmentSubcomponent implements GroupListFragment.GroupListFragmentInjector {
    private final GroupListFragment.GroupListFragmentModule groupListFragmentModule;

    private a.b_2<ShareTargetFragment> shareTargetFragmentInjector;

    private a.b_2<GroupListFragment> groupListFragmentInjector;

    private a.b_2<ChimeApplication> chimeApplicationInjector;

    private GroupListFragmentSubcomponent() {
      this.groupListFragmentModule = new GroupListFragment.GroupListFragmentModule();
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // This must be assigned before groupListFragmentInjector, which is built from it.
      this.shareTargetFragmentInjector =
          ShareTargetFragment_MembersInjector.create(
              a.a.c_2.a(),
              loggerProvider);

      this.groupListFragmentInjector =
          a.a.c_2.a(shareTargetFragmentInjector);

      this.chimeApplicationInjector =
          ChimeApplicationMembersInjector.create(
              a.a.c_2.a(),
              logSettingsProvider,
              loggerProvider);
    }

    @Override
    public void injectGroupListFragment(GroupListFragment target) {
      groupListFragmentInjector.a(target);
    }
  }

  private final class FragmentSubcomponent implements ContactsFragment.ContactsComponent {
    private final ContactsFragment.ContactsModule contactsModule;

    private a.b_2<ShareTargetFragment> shareTargetFragmentInjector;

    private a.b_2<ContactsFragment> contactsFragmentInjector;

    private a.b_2<ChimeApplication> chimeApplicationInjector;

    private FragmentSubcomponent() {
      this.contactsModule = new ContactsFragment.ContactsModule();
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // This must be assigned before contactsFragmentInjector, which is built from it.
      this.shareTargetFragmentInjector =
          ShareTargetFragment_MembersInjector.create(
              a.a.c_2.a(),
              loggerProvider);

      this.contactsFragmentInjector =
          a.a.c_2.a(shareTargetFragmentInjector);

      this.chimeApplicationInjector =
          ChimeApplicationMembersInjector.create(
              a.a.c_2.a(),
              logSettingsProvider,
              loggerProvider);
    }

    @Override
    public void inject(ContactsFragment target) {
      contactsFragmentInjector.a(target);
    }
  }

  /**
   * Both module and component are required. The setters reject null at once, and build() rejects a
   * value that was never set.
   */
  public static final class Builder {
    private ShareTargetFragment.ShareTargetModule module;

    private ShareTargetActivity.ShareTargetComponent component;

    private Builder() {}

    /**
     * May be called more than once; each call makes a separate component over the same parent.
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

    public Builder module(ShareTargetFragment.ShareTargetModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public Builder component(ShareTargetActivity.ShareTargetComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
