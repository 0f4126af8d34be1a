package com.cytaza.chime.auth.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.content.i;

import com.cytaza.chime.auth.di.AuthComponent;
import com.cytaza.chime.auth.task.LogoutTask;
import com.cytaza.chime.auth.task.LogoutTaskFactory;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.injection.module.ActivityFactory;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;

import retrofit2.Retrofit;

/**
 * Activity-level component for ChimeAuthActivity. Every provision method forwards to the parent
 * AuthComponent given to the Builder. Only the activity, the LogoutTask and the presenter are
 * built here, in initialize.
 */
public final class DaggerChimeAuthActivityComponent implements ChimeAuthActivity.ChimeAuthActivityComponent {
    /**
     * The generic type of each provider field decides what it yields, not its name. For example,
     * sessionProvider yields Logger2 and tokenStoreProvider yields FileAttachmentConfigUpdater.
     */
    private c.a.a_2<Logger2> sessionProvider;
    private c.a.a_2<LogSettings> credentialsProvider;
    private c.a.a_2<DownloadCleaner> settingsProvider;
    private c.a.a_2<MixpanelTracker> configProvider;
    private c.a.a_2<SharedPreferences> preferencesProvider;
    private c.a.a_2<i> broadcastManagerProvider;
    private c.a.a_2<ConnectivityManager> connectivityManagerProvider;
    private c.a.a_2<AudioManager> audioManagerProvider;
    private c.a.a_2<DownloadManager> downloadManagerProvider;
    private c.a.a_2<SensorManager> sensorManagerProvider;
    private c.a.a_2<ChimeService> featuresProvider;
    private c.a.a_2<RoomsApi> eventBusProvider;
    private c.a.a_2<ChatApi> eventStoreProvider;
    private c.a.a_2<FileService> eventSinkProvider;
    private c.a.a_2<VidyoApi> networkProvider;
    private c.a.a_2<Retrofit> apiRetrofitProvider;
    private c.a.a_2<Retrofit> authRetrofitProvider;
    private c.a.a_2<Retrofit> refreshRetrofitProvider;
    private c.a.a_2<FileAttachmentConfigUpdater> tokenStoreProvider;
    private c.a.a_2<AccountManager> accountManagerProvider;
    private c.a.a_2<Activity> activityProvider;
    private c.a.a_2<LogoutTask> authenticatorProvider;
    private c.a.a_2<ChimeAuthActivity.ChimeAuthPresenter> presenterProvider;
    private a.b_2<ChimeAuthActivity> injector;

    /**
     * Reached only through Builder.build, which already rejects a missing module or parent
     * component. The assert is a second check that runs only when assertions are enabled.
     */
    private DaggerChimeAuthActivityComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    /**
     * Returns a new {@link Builder} to construct {@link ChimeAuthActivity.ChimeAuthActivityComponent}
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The anonymous providers are raw types assigned to typed fields, so the unchecked warning is
     * expected here.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Every anonymous provider below follows the same rules. It copies the parent component
        // reference when initialize runs, so setting a new component on the Builder afterwards has
        // no effect. Each b() call asks the parent again and nothing is cached at this level. If
        // the parent returns null, the NullPointerException is thrown at lookup time, not when
        // build() runs.
        this.sessionProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public Logger2 provide() {
                Logger2 logger = component.getAccountStore();
                if (logger == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return logger;
            }
        };
        this.credentialsProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public LogSettings provide() {
                LogSettings settings = component.getSettingsStore();
                if (settings == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return settings;
            }
        };
        this.settingsProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public DownloadCleaner provide() {
                DownloadCleaner cleaner = component.getNetworkClient();
                if (cleaner == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return cleaner;
            }
        };
        this.configProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public MixpanelTracker provide() {
                MixpanelTracker tracker = component.getImageLoader();
                if (tracker == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return tracker;
            }
        };
        this.preferencesProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public SharedPreferences provide() {
                SharedPreferences preferences = component.getSharedPreferences2();
                if (preferences == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return preferences;
            }
        };
        this.broadcastManagerProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public i provide() {
                i broadcastManager = component.getLocalBroadcastManager();
                if (broadcastManager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return broadcastManager;
            }
        };
        this.connectivityManagerProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public ConnectivityManager provide() {
                ConnectivityManager manager = component.getConnectivityManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };
        this.audioManagerProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public AudioManager provide() {
                AudioManager manager = component.getAudioManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };
        this.downloadManagerProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public DownloadManager provide() {
                DownloadManager manager = component.getDownloadManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };
        this.sensorManagerProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public SensorManager provide() {
                SensorManager manager = component.getSensorManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };
        this.featuresProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public ChimeService provide() {
                ChimeService service = component.retryHandler();
                if (service == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return service;
            }
        };
        this.eventBusProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public RoomsApi provide() {
                RoomsApi api = component.serviceApi();
                if (api == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return api;
            }
        };
        this.eventStoreProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public ChatApi provide() {
                ChatApi api = component.conversationApi();
                if (api == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return api;
            }
        };
        this.eventSinkProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public FileService provide() {
                FileService service = component.fileServiceApi();
                if (service == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return service;
            }
        };
        this.networkProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public VidyoApi provide() {
                VidyoApi api = component.chatApi();
                if (api == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return api;
            }
        };
        this.apiRetrofitProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public Retrofit provide() {
                Retrofit retrofit = component.chatRetrofit();
                if (retrofit == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return retrofit;
            }
        };
        this.authRetrofitProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public Retrofit provide() {
                Retrofit retrofit = component.fileServiceRetrofit();
                if (retrofit == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return retrofit;
            }
        };
        this.refreshRetrofitProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public Retrofit provide() {
                Retrofit retrofit = component.serviceRetrofit();
                if (retrofit == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return retrofit;
            }
        };
        this.tokenStoreProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public FileAttachmentConfigUpdater provide() {
                FileAttachmentConfigUpdater updater = component.getLoadingNotifier();
                if (updater == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return updater;
            }
        };
        this.accountManagerProvider = new a.a.b_2() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object b() {
                return provide();
            }

            public AccountManager provide() {
                AccountManager manager = component.getAccountManager();
                if (manager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return manager;
            }
        };
        // builder.module is read only here, once. The activity reaches the presenter only through
        // this provider.
        this.activityProvider =
                a.a.d_2.a(ActivityFactory.create(builder.module));
        // This must come after tokenStoreProvider is assigned. If it moves earlier, create()
        // receives null and LogoutTask has no FileAttachmentConfigUpdater source.
        this.authenticatorProvider =
                LogoutTaskFactory.create(a.a.c_2.a(), tokenStoreProvider);
        // The order matters: activityProvider, authenticatorProvider and sessionProvider must all
        // be assigned before this line. Otherwise the presenter factory holds null providers and
        // fails when it is first used.
        this.presenterProvider =
                a.a.d_2.a(
                        ChimeAuthActivity_Factory.create(activityProvider, authenticatorProvider, sessionProvider));
        // This has to stay last because it depends on presenterProvider. The activity's members
        // are filled from configProvider (MixpanelTracker), sessionProvider (Logger2) and
        // presenterProvider.
        this.injector =
                ChimeAuthActivity_MembersInjector.create(
                        a.a.c_2.a(), configProvider, sessionProvider, presenterProvider);
    }

    /**
     * From here down, each provision method forwards to its provider, so every call reaches the
     * parent component again. A null from the parent surfaces here as a NullPointerException.
     */
    @Override
    public Logger2 getAccountStore() {
        return sessionProvider.b();
    }

    @Override
    public LogSettings getSettingsStore() {
        return credentialsProvider.b();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return settingsProvider.b();
    }

    @Override
    public MixpanelTracker getImageLoader() {
        return configProvider.b();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return preferencesProvider.b();
    }

    @Override
    public i getLocalBroadcastManager() {
        return broadcastManagerProvider.b();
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

    /**
     * The parent's retryHandler() supplies ChimeService. The return type, not the method name,
     * decides what callers get.
     */
    @Override
    public ChimeService retryHandler() {
        return featuresProvider.b();
    }

    @Override
    public RoomsApi serviceApi() {
        return eventBusProvider.b();
    }

    @Override
    public ChatApi conversationApi() {
        return eventStoreProvider.b();
    }

    @Override
    public FileService fileServiceApi() {
        return eventSinkProvider.b();
    }

    /**
     * The parent's chatApi() supplies VidyoApi, while ChatApi comes from conversationApi(). Keep
     * the two apart when wiring callers.
     */
    @Override
    public VidyoApi chatApi() {
        return networkProvider.b();
    }

    /**
     * Three different Retrofit instances are exposed here: chatRetrofit, fileServiceRetrofit and
     * serviceRetrofit. Each one maps to its own parent method, so swapping the providers would
     * silently point callers at a different instance.
     */
    @Override
    public Retrofit chatRetrofit() {
        return apiRetrofitProvider.b();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        return authRetrofitProvider.b();
    }

    @Override
    public Retrofit serviceRetrofit() {
        return refreshRetrofitProvider.b();
    }

    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return tokenStoreProvider.b();
    }

    @Override
    public AccountManager getAccountManager() {
        return accountManagerProvider.b();
    }

    /**
     * Populates the activity's members through injector. A presenter instance is obtained from
     * presenterProvider, which in turn uses the activity, LogoutTask and Logger2 providers.
     */
    @Override
    public void inject(ChimeAuthActivity activity) {
        injector.a(activity);
    }

    /**
     * Collects the two required parts. Both must be set before build(). Setters may be called in
     * any order and repeated; the last non-null value is the one used.
     */
    public static final class Builder {
        private ChimeAuthActivity.ChimeAuthActivityModule module;
        private AuthComponent chimeAuthComponent;

        private Builder() {
        }

        /**
         * Fails fast with IllegalStateException if either part was never set, so a half-built
         * component is never returned. Calling build() again creates a separate component with new
         * providers.
         */
        public ChimeAuthActivity.ChimeAuthActivityComponent build() {
            if (module == null) {
                throw new IllegalStateException("module must be set");
            }
            if (chimeAuthComponent == null) {
                throw new IllegalStateException("chimeAuthComponent must be set");
            }
            return new DaggerChimeAuthActivityComponent(this);
        }

        /**
         * Null is rejected immediately, so the missing-module check in build() only triggers when
         * this setter was never called.
         */
        public Builder setModule(ChimeAuthActivity.ChimeAuthActivityModule module) {
            if (module == null) {
                throw new NullPointerException("module");
            }
            this.module = module;
            return this;
        }

        /**
         * Null is rejected here for the same reason. Every parent-backed provider forwards to this
         * component, so it cannot be left out.
         */
        public Builder setChimeAuthComponent(AuthComponent chimeAuthComponent) {
            if (chimeAuthComponent == null) {
                throw new NullPointerException("chimeAuthComponent");
            }
            this.chimeAuthComponent = chimeAuthComponent;
            return this;
        }
    }
}
