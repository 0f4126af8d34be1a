/*
 * Wires the dependencies of SignOutIntentService. A Builder collects a SignOutIntentServiceModule
 * and the application's AppComponent, build() insists that both are present, and the constructor's
 * initialize step creates the providers once. A logger provider backed by the app component is
 * passed, with a no-op supertype injector, to SignOutIntentServiceMembersInjector2. injectMembers
 * then hands each service instance to that injector, which sets its logger.
 */
package com.cytaza.chime.services;

import android.app.IntentService;
import android.app.Service;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceFactory;
import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class SignOutIntentServiceComponent2 implements SignOutIntentService.SignOutIntentServiceInjector {

    private Provider<Service> serviceProvider;
    private Provider<Logger2> loggerProvider;
    private MembersInjector<SignOutIntentService> membersInjector;

    private SignOutIntentServiceComponent2(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // ServiceFactory built from the module is wrapped in a ScopedProvider, which keeps the
        // first Service it yields for the life of this component.
        this.serviceProvider =
                ScopedProvider.create(ServiceFactory.create(builder.module));
        // Every get() calls getAccountStore on the app component captured at initialize time. A
        // null return is turned into a NullPointerException instead of being injected.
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

        // The no-op supertype injector means nothing on IntentService is set, so logger is the
        // only field this component fills.
        this.membersInjector =
                SignOutIntentServiceMembersInjector2.create(
                        MembersInjectors.<IntentService>noOp(),
                        loggerProvider);

    }

    @Override
    public void injectMembers(SignOutIntentService intentService) {
        membersInjector.injectMembers(intentService);
    }

    public static final class Builder {
        private SignOutIntentService.SignOutIntentServiceModule module;
        private ChimeApplication.AppComponent appComponent;

        private Builder() {
        }

        /**
         * Throws IllegalStateException when either setter was skipped, so a built component always
         * holds both the module and the app component.
         */
        public SignOutIntentService.SignOutIntentServiceInjector build() {
            if (module == null) {
                throw new IllegalStateException("module must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException("component must be set");
            }
            return new SignOutIntentServiceComponent2(this);
        }

        /**
         * Null throws NullPointerException immediately, and a second call overwrites the stored
         * module.
         */
        public Builder setComponent(SignOutIntentService.SignOutIntentServiceModule module) {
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
