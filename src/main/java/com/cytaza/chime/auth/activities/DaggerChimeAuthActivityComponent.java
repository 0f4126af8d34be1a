/*
 * Assembles the dependencies for ChimeAuthActivity from two inputs: a parent AuthComponent and a
 * ChimeAuthActivity.ActivityModule. A Builder collects both, build() checks that neither is
 * missing, and the private constructor runs initialize once to wire every Provider field. Most
 * providers just forward to a same-named lookup on the parent. The Activity and the
 * CredentialObserver are wrapped in ScopedProvider, so each component instance keeps one of each,
 * while the LogoutTask comes from a factory fed by the FileAttachmentConfigUpdater lookup. The
 * public getters and injectMembers only read providers that the constructor has already filled in,
 * so they cannot run against an unwired component.
 */
package com.cytaza.chime.auth.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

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

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Instances come only through builder().build(). Every getter re-exposes a binding of the parent,
 * so anything depending on this component sees exactly the objects the AuthComponent returns at
 * the moment of each call.
 */
public final class DaggerChimeAuthActivityComponent implements ChimeAuthActivity.ChimeAuthComponent {
    /**
     * Field names do not follow the types they hold. Rely on the generic type and on the parent
     * method that initialize calls: this one yields the Logger2 from getAccountStore(), and the
     * next one yields the LogSettings from getSettingsStore().
     */
    private Provider<Logger2> sessionProvider;
    private Provider<LogSettings> credentialsProvider;
    private Provider<DownloadCleaner> settingsProvider;
    private Provider<MixpanelTracker> configProvider;
    private Provider<SharedPreferences> preferencesProvider;
    private Provider<LocalBroadcastManager> broadcastManagerProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<AudioManager> audioManagerProvider;
    private Provider<DownloadManager> downloadManagerProvider;
    private Provider<SensorManager> sensorManagerProvider;
    private Provider<ChimeService> featuresProvider;
    private Provider<RoomsApi> eventBusProvider;
    private Provider<ChatApi> eventStoreProvider;
    private Provider<FileService> eventSinkProvider;
    private Provider<VidyoApi> networkProvider;
    /**
     * The three Retrofit fields share one type and differ only in the parent lookup behind them:
     * chatRetrofit(), fileServiceRetrofit() and serviceRetrofit(), in field order.
     */
    private Provider<Retrofit> apiRetrofitProvider;
    private Provider<Retrofit> authRetrofitProvider;
    private Provider<Retrofit> refreshRetrofitProvider;
    private Provider<FileAttachmentConfigUpdater> tokenStoreProvider;
    private Provider<AccountManager> accountManagerProvider;
    /**
     * This is the only binding taken from the module rather than the parent. ScopedProvider keeps
     * the first Activity it gets and returns that same object on every later get().
     */
    private Provider<Activity> activityProvider;
    /**
     * This provider is not wrapped in ScopedProvider, so nothing at this level keeps a LogoutTask
     * between get() calls. In practice it is read only when the scoped presenter is first built.
     */
    private Provider<LogoutTask> authenticatorProvider;
    /**
     * This provider is scoped per component, so repeated injectMembers calls on one component all
     * receive the same CredentialObserver.
     */
    private Provider<ChimeAuthActivity.CredentialObserver> presenterProvider;
    private MembersInjector<ChimeAuthActivity> injector;

    /**
     * The constructor is private so that construction always passes through Builder.build(), which
     * has already rejected a missing module or parent.
     */
    private DaggerChimeAuthActivityComponent(Builder builder) {
        // This check runs only when assertions are enabled. Otherwise a null builder would fail
        // with a NullPointerException on the first builder field read inside initialize.
        assert builder != null;
        initialize(builder);
    }

    /**
     * Returns a new {@link Builder} to construct {@link ChimeAuthActivity.ChimeAuthComponent}
     */
    public static Builder builder() {
        // Each call returns a fresh, empty Builder. Both setModule and setChimeAuthComponent must
        // be called on it before build() succeeds.
        return new Builder();
    }

    /**
     * The anonymous providers use the raw Factory type and are assigned to typed Provider fields.
     * That raw-to-generic assignment is what the compiler would flag, and this annotation silences
     * it.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Every anonymous provider below follows the same rules. It copies the parent component
        // reference when initialize runs, so setting a new component on the Builder afterwards has
        // no effect. Each get() call asks the parent again and nothing is cached at this level. If
        // the parent returns null, the NullPointerException is thrown at lookup time, not when
        // build() runs.
        this.sessionProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
                // Because Factory is used raw, get() can only declare Object. The typed lookup and
                // the null check live in provide(), so callers of the typed field still receive a
                // Logger2.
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
        this.credentialsProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.settingsProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
                return provide();
            }

            public DownloadCleaner provide() {
                // The parent method name and the returned type differ here. The DownloadCleaner
                // that this component exposes through getNetworkClient() is whatever the parent's
                // getNetworkClient() returns.
                DownloadCleaner cleaner = component.getNetworkClient();
                if (cleaner == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return cleaner;
            }
        };
        this.configProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.preferencesProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.broadcastManagerProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
                return provide();
            }

            public LocalBroadcastManager provide() {
                LocalBroadcastManager broadcastManager = component.getLocalBroadcastManager();
                if (broadcastManager == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return broadcastManager;
            }
        };
        this.connectivityManagerProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.audioManagerProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.downloadManagerProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.sensorManagerProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.featuresProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
                return provide();
            }

            public ChimeService provide() {
                ChimeService service = component.chimeService();
                if (service == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return service;
            }
        };
        this.eventBusProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
                return provide();
            }

            public RoomsApi provide() {
                RoomsApi api = component.roomsApi();
                if (api == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return api;
            }
        };
        this.eventStoreProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
                return provide();
            }

            public ChatApi provide() {
                ChatApi api = component.chatApi();
                if (api == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return api;
            }
        };
        this.eventSinkProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
                return provide();
            }

            public FileService provide() {
                FileService service = component.fileService();
                if (service == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return service;
            }
        };
        this.networkProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
                return provide();
            }

            public VidyoApi provide() {
                VidyoApi api = component.vidyoApi();
                if (api == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return api;
            }
        };
        // The next three providers are told apart only by the parent method they call:
        // chatRetrofit() feeds apiRetrofitProvider, fileServiceRetrofit() feeds
        // authRetrofitProvider, and serviceRetrofit() feeds refreshRetrofitProvider. Swapping
        // these calls would still compile, so check each one when editing.
        this.apiRetrofitProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.authRetrofitProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.refreshRetrofitProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.tokenStoreProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        this.accountManagerProvider = new Factory() {
            private final AuthComponent component = builder.chimeAuthComponent;

            @Override
            public Object get() {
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
        // ActivityFactory reads builder.module, which build() has guaranteed is non-null. Wrapping
        // it in ScopedProvider means the module's Activity is produced once per component, even
        // though several consumers may ask for it.
        this.activityProvider =
                ScopedProvider.create(ActivityFactory.create(builder.module));
        // The noOp members injector means this factory applies no field injection to a LogoutTask.
        // Its only input is tokenStoreProvider, which must already be assigned at this point, as
        // it is above.
        this.authenticatorProvider =
                LogoutTaskFactory.create(MembersInjectors.noOp(), tokenStoreProvider);
        // The order of assignment matters here. activityProvider, authenticatorProvider and
        // sessionProvider must be set before this line, because create receives the current field
        // values, and a provider assigned later would reach the factory as null.
        this.presenterProvider =
                ScopedProvider.create(
                        ChimeAuthActivity_Factory.create(activityProvider, authenticatorProvider, sessionProvider));
        // Fields of ChimeAuthActivity are filled from configProvider, sessionProvider and
        // presenterProvider. The noOp injector passed first means no superclass members are
        // injected here, so those fields are set by nothing in this component.
        this.injector =
                ChimeAuthActivity_MembersInjector.create(
                        MembersInjectors.noOp(), configProvider, sessionProvider, presenterProvider);
    }

    /**
     * Every getter from here down returns provider.get() with no caching of its own. Each call
     * therefore asks the parent again, and a null answer from the parent surfaces here as a
     * NullPointerException.
     */
    @Override
    public Logger2 getAccountStore() {
        return sessionProvider.get();
    }

    @Override
    public LogSettings getSettingsStore() {
        return credentialsProvider.get();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return settingsProvider.get();
    }

    @Override
    public MixpanelTracker getImageLoader() {
        return configProvider.get();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return preferencesProvider.get();
    }

    @Override
    public LocalBroadcastManager getLocalBroadcastManager() {
        return broadcastManagerProvider.get();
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
        return featuresProvider.get();
    }

    @Override
    public RoomsApi roomsApi() {
        return eventBusProvider.get();
    }

    @Override
    public ChatApi chatApi() {
        return eventStoreProvider.get();
    }

    @Override
    public FileService fileService() {
        return eventSinkProvider.get();
    }

    @Override
    public VidyoApi vidyoApi() {
        return networkProvider.get();
    }

    /**
     * The three Retrofit getters map straight onto the parent method of the same name. They go
     * through the fields in the order described at the apiRetrofitProvider assignment above.
     */
    @Override
    public Retrofit chatRetrofit() {
        return apiRetrofitProvider.get();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        return authRetrofitProvider.get();
    }

    @Override
    public Retrofit serviceRetrofit() {
        return refreshRetrofitProvider.get();
    }

    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return tokenStoreProvider.get();
    }

    @Override
    public AccountManager getAccountManager() {
        return accountManagerProvider.get();
    }

    /**
     * This may be called more than once, for example with a new activity object. Because
     * presenterProvider is scoped, every call hands over the same CredentialObserver, while the
     * tracker and logger are fetched from the parent again each time.
     */
    @Override
    public void injectMembers(ChimeAuthActivity activity) {
        injector.injectMembers(activity);
    }

    /**
     * The Builder holds the two inputs until build() copies them into the component. It performs
     * no wiring itself, so changing a field after build() has no effect on a component that
     * already exists.
     */
    public static final class Builder {
        private ChimeAuthActivity.ActivityModule module;
        private AuthComponent chimeAuthComponent;

        private Builder() {
        }

        /**
         * Missing inputs are reported as IllegalStateException and checked in a fixed order,
         * module first. For example, a builder with neither input set fails with the module
         * message.
         */
        public ChimeAuthActivity.ChimeAuthComponent build() {
            if (module == null) {
                throw new IllegalStateException("module must be set");
            }
            if (chimeAuthComponent == null) {
                throw new IllegalStateException("chimeAuthComponent must be set");
            }
            return new DaggerChimeAuthActivityComponent(this);
        }

        /**
         * A null argument is rejected right away with a NullPointerException, so the builder never
         * holds a null module. Calling this again replaces the earlier module, and the last value
         * set before build() is the one used.
         */
        public Builder setModule(ChimeAuthActivity.ActivityModule module) {
            if (module == null) {
                throw new NullPointerException("module");
            }
            this.module = module;
            return this;
        }

        /**
         * This works like setModule: a null argument throws at once, and a later call overwrites
         * an earlier one. The stored parent is read by every forwarding provider created in
         * initialize.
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
