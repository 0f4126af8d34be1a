/*
 * Wires the dependencies of a CompanyFragment from a parent MainActivity.MainActivityInjector,
 * using Dagger providers. initialize wraps each parent accessor in a Factory that rejects null. It
 * builds SyncUtils from MimeTypeMap, UploadHelper, AppPreferences and Application, and stores a
 * watch-failure handler provider from Application, SyncUtils and Logger2 in moduleHolder. It then
 * combines that handler with Context, PresenceCache, LocalBroadcastManager, the main Handler and
 * Logger2 into a PresenceModel provider. The final injector uses only PresenceModel,
 * AppPreferences and Logger2, and inject(target) delegates to it.
 */
package com.cytaza.chime.fragments;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.model.PresenceModelFactory;
import com.cytaza.chime.model.WatchFailureHandlerFactory;
import com.cytaza.chime.model.WatchFailureHandlerHolderB;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sync.ProviderFactory;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.sync.ProviderMembersInjector;
import com.cytaza.chime.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Provider fields are set only in initialize, so the graph is fixed for the life of each instance.
 */
public final class MainFragmentComponent  implements CompanyFragment.CompanyComponent
{
    private Provider<Context> contextProvider;
    private Provider<Application> applicationProvider;
    private Provider<MimeTypeMap> mimeTypeMapProvider;
    private Provider<UploadHelper> sdkProvider;
    /**
     * Supplies AppPreferences from the parent's getTokenStore(); it is used by the SyncUtils
     * injector and the fragment injector.
     */
    private Provider<AppPreferences> utilsProvider;
    private MembersInjector<SyncUtils> repositoryLazy;
    private Provider<SyncUtils> repositoryProvider;
    /**
     * Supplies the Logger2 from the parent's getAccountStore(); it is shared by the watch-failure
     * factory, the PresenceModel factory and the fragment injector.
     */
    private Provider<Logger2> executorProvider;
    /**
     * Initialised with the field, before the constructor calls initialize, so initialize can fill
     * its provider slot, which messengerProvider then reads.
     */
    private final WatchFailureHandlerHolderB moduleHolder = new WatchFailureHandlerHolderB();
    private Provider<PresenceCache> clientProvider;
    private Provider<android.support.v4.content.LocalBroadcastManager> broadcastManagerProvider;
    /**
     * Supplies the Handler from the parent's getMainHandler(); it is used only by the
     * PresenceModel factory.
     */
    private Provider<Handler> handlerProvider;
    private Provider<PresenceModel> messengerProvider;
    /**
     * Injects a CompanyFragment through ShareFragment_MembersInjector, built from the no-op
     * injector and three providers.
     */
    private MembersInjector<CompanyFragment> membersInjector;
    /**
     * Reached only from Builder.build() after both inputs have been checked; the assert runs only
     * with JVM assertions enabled.
     */
    private MainFragmentComponent(Builder builder)
    {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Each factory call receives the provider fields' values at that moment, so the assignments
     * follow the dependency order. utilsProvider precedes repositoryLazy, repositoryProvider
     * precedes moduleHolder.provider, and moduleHolder.provider and handlerProvider precede
     * messengerProvider.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder)
    {
        // Each anonymous Factory copies builder.component into a final field and asks it again on
        // every get(), throwing NullPointerException when the parent returns null.
        contextProvider = new Factory<Context>()
        {
            private final MainActivity.MainActivityInjector component = builder.component;

            public Context get()
            {
                Context provided = component.getContext();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        applicationProvider = new Factory<Application>()
        {
            private final MainActivity.MainActivityInjector component = builder.component;

            public Application get()
            {
                Application provided = component.getApplication2();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        mimeTypeMapProvider = new Factory<MimeTypeMap>()
        {
            private final MainActivity.MainActivityInjector component = builder.component;

            public MimeTypeMap get()
            {
                MimeTypeMap provided = component.getMimeTypeMap();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        sdkProvider = new Factory<UploadHelper>()
        {
            private final MainActivity.MainActivityInjector component = builder.component;

            public UploadHelper get()
            {
                UploadHelper provided = component.getRequestHelper();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        utilsProvider = new Factory<AppPreferences>()
        {
            private final MainActivity.MainActivityInjector component = builder.component;

            public AppPreferences get()
            {
                AppPreferences provided = component.getTokenStore();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        // Must come after the MimeTypeMap, UploadHelper and AppPreferences providers and before
        // repositoryProvider, which takes it.
        repositoryLazy = ProviderMembersInjector.create(
                mimeTypeMapProvider, sdkProvider, utilsProvider);

        repositoryProvider =
                ProviderFactory.create(repositoryLazy, applicationProvider);

        executorProvider = new Factory<Logger2>()
        {
            private final MainActivity.MainActivityInjector component = builder.component;

            public Logger2 get()
            {
                Logger2 provided = component.getAccountStore();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Uses Application, SyncUtils and Logger2; executorProvider is assigned just above for
        // this reason.
        moduleHolder.provider =
                WatchFailureHandlerFactory.createFactory(
                        applicationProvider, repositoryProvider, executorProvider);

        clientProvider = new Factory<PresenceCache>()
        {
            private final MainActivity.MainActivityInjector component = builder.component;

            public PresenceCache get()
            {
                PresenceCache provided = component.getServiceHelper();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        broadcastManagerProvider = new Factory<android.support.v4.content.LocalBroadcastManager>()
        {
            private final MainActivity.MainActivityInjector component = builder.component;

            public android.support.v4.content.LocalBroadcastManager get()
            {
                android.support.v4.content.LocalBroadcastManager provided = component.getLocalBroadcastManager();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        handlerProvider = new Factory<Handler>()
        {
            private final MainActivity.MainActivityInjector component = builder.component;

            public Handler get()
            {
                Handler provided = component.getMainHandler();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Reads moduleHolder.provider as set above, so swapping these two statements would pass
        // null.
        messengerProvider =
                PresenceModelFactory.createFactory(
                        contextProvider,
                        moduleHolder.provider,
                        clientProvider,
                        broadcastManagerProvider,
                        handlerProvider,
                        executorProvider);

        // Only three providers reach the fragment directly. Context, PresenceCache, the broadcast
        // manager, the Handler and SyncUtils are used only through messengerProvider.
        membersInjector = ShareFragment_MembersInjector.create(
                MembersInjectors.noOp(), messengerProvider, utilsProvider, executorProvider);
    }

    @Override
    public void inject(CompanyFragment target)
    {
        // Delegates to the injector built in initialize; repeated calls on one target inject it
        // again from the same providers.
        membersInjector.injectMembers(target);
    }

    public static final class Builder
    {
        private CompanyFragment.CompanyFragmentModule module;
        private MainActivity.MainActivityInjector component;

        private Builder()
        {
        }

        /**
         * The module is checked before the parent, so when both are missing the message names the
         * module.
         */
        public CompanyFragment.CompanyComponent build()
        {
            if (module == null)
            {
                throw new IllegalStateException("module must be set");
            }
            if (component == null)
            {
                throw new IllegalStateException("component must be set");
            }
            return new MainFragmentComponent(this);
        }

        /**
         * Rejects null at the call site and returns the Builder for chaining; a later call
         * replaces the module.
         */
        public Builder setModule(CompanyFragment.CompanyFragmentModule module)
        {
            if (module == null)
            {
                throw new NullPointerException("module");
            }
            this.module = module;
            return this;
        }


        /**
         * Same null rule as setModule. This parent is the one every Factory in initialize copies.
         */
        public Builder setComponent(MainActivity.MainActivityInjector component)
        {
            if (component == null)
            {
                throw new NullPointerException("component");
            }
            this.component = component;
            return this;
        }
    }

}
