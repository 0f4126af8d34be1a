/*
 * Builds the injector for BootstrapActivity from a ChimeApplication.AppComponent and a
 * BootstrapActivity module. build() checks both inputs, and the constructor hands the Builder to
 * initialize(). initialize() wraps three application-component methods in providers that feed
 * BootstrapActivity_MembersInjector. Unlike the activity components, this one keeps no reference
 * to its parent and offers no accessors; inject() is its only use.
 */
package com.cytaza.chime.activities;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

/**
 * Component for BootstrapActivity, built on the application component. It injects the session,
 * the tracker and the logger, each asked of the application component at injection time.
 */
public final class DaggerBootstrapActivityComponent implements BootstrapActivity.BootstrapActivityComponent {
    private Provider<AppPreferences> appPreferencesProvider;
    private Provider<MixpanelTracker> mixpanelTrackerProvider;
    private Provider<Logger2> loggerProvider;
    private MembersInjector<BootstrapActivity> bootstrapActivityInjector;

    private DaggerBootstrapActivityComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.appPreferencesProvider = new Factory<AppPreferences>() {
            // Copies builder.appComponent when the provider is created. The component stores
            // neither the Builder nor the parent, so this copy is what keeps the parent reachable,
            // and later changes to the Builder do not affect this instance.
            private final ChimeApplication.AppComponent component = builder.appComponent;

            @Override
            public AppPreferences get() {
                // A null from getTokenStore() throws here, during inject(), not when the component
                // is built.
                AppPreferences provided = component.getTokenStore();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        this.mixpanelTrackerProvider = new Factory<MixpanelTracker>() {
            private final ChimeApplication.AppComponent component = builder.appComponent;

            @Override
            public MixpanelTracker get() {
                // The tracker comes from getImageLoader() and, below, the logger from
                // getAccountStore(). The return types, not the method names, decide which member
                // each value fills.
                MixpanelTracker provided = component.getImageLoader();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        this.loggerProvider = new Factory<Logger2>() {
            private final ChimeApplication.AppComponent component = builder.appComponent;

            @Override
            public Logger2 get() {
                Logger2 provided = component.getAccountStore();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        // Created last, because it takes the three provider fields by value.
        this.bootstrapActivityInjector = BootstrapActivity_MembersInjector.create(
                MembersInjectors.noOp(), appPreferencesProvider, mixpanelTrackerProvider, loggerProvider);
    }

    @Override
    public void inject(BootstrapActivity bootstrapActivity) {
        // Sets preferences, tracker and logger on the activity. Each value is fetched from the
        // application component while this call runs.
        bootstrapActivityInjector.injectMembers(bootstrapActivity);
    }

    public static final class Builder {
        private BootstrapActivity.BootstrapActivityModule bootstrapActivityModule;
        private ChimeApplication.AppComponent appComponent;

        private Builder() {
        }

        /**
         * Both inputs are required. The module is an inner class of the activity, so it has no
         * default instance.
         */
        public BootstrapActivity.BootstrapActivityComponent build() {
            // Unlike the other components' modules, a missing module is an error here. It is
            // checked before the parent, so with neither input set the message names the module.
            if (bootstrapActivityModule == null) {
                throw new IllegalStateException("bootstrapActivityModule must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException("component must be set");
            }
            return new DaggerBootstrapActivityComponent(this);
        }

        public Builder appComponent(ChimeApplication.AppComponent appComponent) {
            // Null is rejected immediately with NullPointerException, so build() only ever reports
            // a parent that was never set.
            if (appComponent == null) {
                throw new NullPointerException("appComponent");
            }
            this.appComponent = appComponent;
            return this;
        }

        public Builder bootstrapActivityModule(BootstrapActivity.BootstrapActivityModule bootstrapActivityModule) {
            // Same rule as the parent setter: null fails here, and skipping the call fails in
            // build().
            if (bootstrapActivityModule == null) {
                throw new NullPointerException("bootstrapActivityModule");
            }
            this.bootstrapActivityModule = bootstrapActivityModule;
            return this;
        }
    }
}
