/*
 * Wires the dependencies of RefreshTokenAfterUpdateIntentService. A Builder collects a
 * RefreshTokenModule and the application's AppComponent, build() checks that both are set, and the
 * constructor runs initialize once to create the providers. initialize turns two AppComponent
 * accessors into providers and hands them, with a no-op supertype injector, to
 * RefreshTokenAfterUpdateIntentServiceMembersInjector. inject then passes each service instance to
 * that injector, which sets updateFlagStore and logger.
 */
package com.cytaza.chime.services;

import android.app.Service;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceFactory;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class RefreshTokenAfterUpdateIntentServiceComponent implements RefreshTokenAfterUpdateIntentService.RefreshTokenComponent {

    private Provider<Service> serviceProvider;
    private Provider<AppPreferences> updatePreferencesProvider;
    private Provider<Logger2> loggerProvider;
    private MembersInjector<RefreshTokenAfterUpdateIntentService> membersInjector;

    private RefreshTokenAfterUpdateIntentServiceComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // The module's ServiceFactory is wrapped in a ScopedProvider, which keeps the first value
        // it produces for the life of this component.
        this.serviceProvider =
            ScopedProvider.create(ServiceFactory.create(builder.module));
        this.updatePreferencesProvider =
                new Factory<AppPreferences>() {
                    // The component is copied into this field when initialize runs, so replacing
                    // the builder's value afterwards has no effect on this provider.
                    private final ChimeApplication.AppComponent appComponent = builder.appComponent;

                    @Override
                    public AppPreferences get() {
                        AppPreferences returnedAppPreferences =
                                appComponent.getTokenStore();
                        if (returnedAppPreferences == null) {
                            throw new NullPointerException(
                                    "Cannot return null from a non-@Nullable component method");
                        }
                        return returnedAppPreferences;
                    }
                };
        // Follows the same pattern as the preferences provider. The Logger2 comes from
        // getAccountStore on every get(), and null is rejected.
        this.loggerProvider = new Factory<Logger2>() {
            private final ChimeApplication.AppComponent appComponent = builder.appComponent;

            @Override
            public Logger2 get() {
                Logger2 returnedLogger2 = appComponent.getAccountStore();
                if (returnedLogger2 == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return returnedLogger2;
            }
        };

        // MembersInjectors.noOp leaves the IntentService supertype untouched, so only the two
        // fields filled from the providers above are set.
        this.membersInjector =
                RefreshTokenAfterUpdateIntentServiceMembersInjector.create(
                        MembersInjectors.<android.app.IntentService>noOp(),
                        updatePreferencesProvider,
                        loggerProvider);

    }

    @Override
    public void inject(RefreshTokenAfterUpdateIntentService intentService) {
        membersInjector.injectMembers(intentService);
    }

    public static final class Builder {
        private RefreshTokenAfterUpdateIntentService.RefreshTokenModule module;
        private ChimeApplication.AppComponent appComponent;

        private Builder() {
        }

        /**
         * Both setters must have been called first. A missing value fails here with
         * IllegalStateException rather than later at injection.
         */
        public RefreshTokenAfterUpdateIntentService.RefreshTokenComponent build() {
            if (module == null) {
                throw new IllegalStateException("module must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException("component must be set");
            }
            return new RefreshTokenAfterUpdateIntentServiceComponent(this);
        }

        /**
         * Stores the module that feeds the ScopedProvider. Null throws at once, and calling again
         * replaces the earlier value.
         */
        public Builder setComponent(RefreshTokenAfterUpdateIntentService.RefreshTokenModule module) {
            if (module == null) {
                throw new NullPointerException("module");
            }
            this.module = module;
            return this;
        }

        public Builder setAppComponent(ChimeApplication.AppComponent appComponent) {
            if (appComponent == null) {
                throw new NullPointerException("component");
            }
            this.appComponent = appComponent;
            return this;
        }

    }

}
