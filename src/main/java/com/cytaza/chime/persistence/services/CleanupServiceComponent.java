/*
 * Wires ChimeCleanupService's two injected fields from an application-level
 * ContentResolverComponent. A caller sets a CleanupServiceModule and the component on the builder,
 * then build() checks both and initialize creates one provider per dependency plus a members
 * injector that reads them. Each inject call asks the providers again, so the logger comes from
 * the component's getAccountStore and the download cleaner from its getNetworkClient at that
 * moment.
 */
package com.cytaza.chime.persistence.services;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import android.app.Service;

import com.cytaza.chime.common.injection.module.ServiceFactory;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.persistence.injection.ContentResolverComponent;

public final class CleanupServiceComponent implements ChimeCleanupService.ServiceInjector {
    /**
     * Wrapped in ScopedProvider, which keeps the first instance from ServiceFactory and returns it
     * on every later get.
     */
    private Provider<Service> serviceProvider;
    private Provider<Logger2> loggerProvider;
    private Provider<DownloadCleaner> downloadManagerProvider;
    private MembersInjector<ChimeCleanupService> injector;

    private CleanupServiceComponent(CleanupServiceComponentBuilder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static CleanupServiceComponentBuilder builder() {
        return new CleanupServiceComponentBuilder();
    }

    private void initialize(final CleanupServiceComponentBuilder builder) {
        this.serviceProvider = ScopedProvider.create(ServiceFactory.create(builder.module));
        // Captures builder.component when initialize runs, so later builder calls do not change
        // which component this factory reads.
        this.loggerProvider = new Factory() {
            private final ContentResolverComponent component = builder.component;

            @Override
            public Object get() {
                return provideLogger();
            }

            public Logger2 provideLogger() {
                Logger2 result = component.getAccountStore();
                // A null from the component fails injection with an exception instead of leaving
                // the service field null.
                if (result == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return result;
            }
        };
        // Same pattern as the logger factory, reading getNetworkClient instead.
        this.downloadManagerProvider = new Factory() {
            private final ContentResolverComponent component = builder.component;

            @Override
            public Object get() {
                return provideDownloadManager();
            }

            public DownloadCleaner provideDownloadManager() {
                DownloadCleaner result = component.getNetworkClient();
                if (result == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return result;
            }
        };
        // The parent injector is a no-op, so only the two fields declared in ChimeCleanupService
        // are filled.
        this.injector = CleanupServiceMembersInjector.create(MembersInjectors.noOp(), loggerProvider, downloadManagerProvider);
    }

    @Override
    public void inject(ChimeCleanupService serviceInjector) {
        // The factories are unscoped, so each call here queries the component afresh.
        injector.injectMembers(serviceInjector);
    }

    public static final class CleanupServiceComponentBuilder {
        private ChimeCleanupService.CleanupServiceModule module;
        private ContentResolverComponent component;

        private CleanupServiceComponentBuilder() {
        }

        /**
         * Setters can be called in any order; build only checks that both were called.
         */
        public ChimeCleanupService.ServiceInjector build() {
            if (module == null) {
                throw new IllegalStateException("module must be set");
            }
            if (component == null) {
                throw new IllegalStateException("chimePersistenceComponent must be set");
            }
            return new CleanupServiceComponent(this);
        }

        /**
         * Rejecting null at once means build's null checks only trip when a setter was never
         * called.
         */
        public CleanupServiceComponentBuilder setModule(ChimeCleanupService.CleanupServiceModule module) {
            if (module == null) {
                throw new NullPointerException("module");
            }
            this.module = module;
            return this;
        }

        public CleanupServiceComponentBuilder setComponent(ContentResolverComponent component) {
            if (component == null) {
                throw new NullPointerException("chimePersistenceComponent");
            }
            this.component = component;
            return this;
        }
    }
}
