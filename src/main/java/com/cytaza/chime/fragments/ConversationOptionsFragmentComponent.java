/*
 * Wires the dependencies of a ConversationOptionsFragment from a parent
 * ChimeActivity.ActivityComponent, using Dagger providers. initialize wraps each parent accessor
 * in a Factory that rejects null. It builds SyncUtils from MimeTypeMap, UploadHelper,
 * AppPreferences and Application, then a watch-failure handler provider from Application,
 * SyncUtils and Logger2, stored in moduleHolder. That handler, together with Context,
 * PresenceCache, LocalBroadcastManager, the main Handler and Logger2, feeds the PresenceModel
 * provider. The fragment injector finally combines PresenceModel, AppPreferences, Logger2 and
 * MixpanelTracker, and inject(fragment) simply delegates to it.
 */
package com.cytaza.chime.fragments;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.cytaza.chime.activities.ChimeActivity;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.model.PresenceModelFactory;
import com.cytaza.chime.model.WatchFailureHandlerFactory;
import com.cytaza.chime.model.WatchFailureHandlerHolderD;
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
 * Provider fields are assigned only in initialize, so a built instance never changes its graph.
 */
public final class ConversationOptionsFragmentComponent
        implements ConversationOptionsFragment.ConversationOptionsComponent
{
    private Provider<Context> contextProvider;

    private Provider<Application> applicationProvider;

    private Provider<MimeTypeMap> mimeTypeMapProvider;

    private Provider<UploadHelper> sdkProvider;

    /**
     * Supplies the AppPreferences from the parent's getTokenStore(); it is used by both the
     * SyncUtils injector and the fragment injector.
     */
    private Provider<AppPreferences> utilsProvider;

    private MembersInjector<SyncUtils> repositoryLazy;

    private Provider<SyncUtils> repositoryProvider;

    /**
     * Supplies the Logger2 from the parent's getAccountStore(); it is passed to the watch-failure
     * factory, the PresenceModel factory and the fragment injector.
     */
    private Provider<Logger2> executorProvider;

    /**
     * Created during field initialisation, which runs before the constructor body calls
     * initialize, so its provider slot is ready to be filled there. PresenceModelFactory reads
     * moduleHolder.provider, so that slot must be set before messengerProvider is built.
     */
    private final WatchFailureHandlerHolderD moduleHolder = new WatchFailureHandlerHolderD();

    private Provider<PresenceCache> clientProvider;

    /**
     * Supplies the support-library LocalBroadcastManager from the parent's
     * getLocalBroadcastManager().
     */
    private Provider<android.support.v4.content.LocalBroadcastManager> broadcastManagerProvider;

    /**
     * Supplies the Handler from the parent's getMainHandler(); it is used only by the
     * PresenceModel factory.
     */
    private Provider<Handler> handlerProvider;

    /**
     * Supplies PresenceModel instances; this is the only route by which Context, PresenceCache,
     * the broadcast manager, the Handler and the watch-failure handler reach the fragment.
     */
    private Provider<PresenceModel> messengerProvider;

    /**
     * Supplies the MixpanelTracker from the parent's getImageLoader().
     */
    private Provider<MixpanelTracker> userProvider;

    private MembersInjector<ConversationOptionsFragment> optionsLazy;

    /**
     * Only reachable from Builder.build(), after both inputs have been checked; the assert runs
     * only when JVM assertions are enabled.
     */
    private ConversationOptionsFragmentComponent(Builder builder)
    {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Assignment order follows the dependencies: every provider must be set before a factory call
     * that takes it, because each call receives the field's current value. For example,
     * repositoryProvider needs repositoryLazy and applicationProvider, moduleHolder.provider needs
     * repositoryProvider and executorProvider, and messengerProvider needs moduleHolder.provider.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder)
    {
        // Each anonymous Factory keeps its own copy of builder.component and asks that parent on
        // every get(), throwing NullPointerException if the parent returns null.
        contextProvider = new Factory<Context>()
        {
            private final ChimeActivity.ActivityComponent component = builder.component;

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
            private final ChimeActivity.ActivityComponent component = builder.component;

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
            private final ChimeActivity.ActivityComponent component = builder.component;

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
            private final ChimeActivity.ActivityComponent component = builder.component;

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
            private final ChimeActivity.ActivityComponent component = builder.component;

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
        // Built before repositoryProvider, which takes it as its first argument.
        repositoryLazy =
                ProviderMembersInjector.create(
                        mimeTypeMapProvider, sdkProvider, utilsProvider);
        repositoryProvider = ProviderFactory.create(repositoryLazy,
                applicationProvider);
        executorProvider = new Factory<Logger2>()
        {
            private final ChimeActivity.ActivityComponent component = builder.component;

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

        // Fills the holder's slot rather than a plain field. It uses the Application, SyncUtils
        // and Logger2 providers, so all three are assigned above.
        moduleHolder.provider =
                WatchFailureHandlerFactory.createFactory(
                        applicationProvider, repositoryProvider, executorProvider);
        clientProvider = new Factory<PresenceCache>()
        {
            private final ChimeActivity.ActivityComponent component = builder.component;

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
            private final ChimeActivity.ActivityComponent component = builder.component;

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
            private final ChimeActivity.ActivityComponent component = builder.component;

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

        // Takes the watch-failure handler from moduleHolder.provider as read at this point, with
        // five other providers. executorProvider is shared with the watch-failure factory and the
        // fragment injector.
        messengerProvider =
                PresenceModelFactory.createFactory(
                        contextProvider,
                        moduleHolder.provider,
                        clientProvider,
                        broadcastManagerProvider,
                        handlerProvider,
                        executorProvider);
        userProvider = new Factory<MixpanelTracker>()
        {
            private final ChimeActivity.ActivityComponent component = builder.component;

            public MixpanelTracker get()
            {
                MixpanelTracker provided = component.getImageLoader();
                if (provided == null)
                {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // The fragment receives a no-op members injector followed by four providers, in the order
        // this injector's create method declares. applicationProvider, mimeTypeMapProvider,
        // sdkProvider and repositoryProvider reach it only through messengerProvider's
        // dependencies.
        optionsLazy =
                ConversationOptionsFragment_MembersInjector
                        .create(
                                MembersInjectors.noOp(),
                                messengerProvider,
                                utilsProvider,
                                executorProvider,
                                userProvider);
    }

    @Override
    public void inject(ConversationOptionsFragment fragment)
    {
        // Delegates to the injector built in initialize; it must not be called on an instance
        // whose initialize did not finish, which the private constructor rules out.
        optionsLazy.injectMembers(fragment);
    }

    /**
     * The only way to obtain a Builder is ConversationOptionsFragmentComponent.builder(). Both
     * setters must be called before build().
     */
    public static final class Builder
    {
        private ConversationOptionsFragment.ConversationOptionsModule module;

        private ChimeActivity.ActivityComponent component;

        private Builder()
        {
        }

        /**
         * The module is checked first, so when both inputs are missing the exception names the
         * module.
         */
        public ConversationOptionsFragment.ConversationOptionsComponent build()
        {
            if (module == null)
            {
                throw new IllegalStateException("module must be set");
            }
            if (component == null)
            {
                throw new IllegalStateException("component must be set");
            }
            return new ConversationOptionsFragmentComponent(this);
        }

        /**
         * Rejects null immediately and returns the Builder for chaining. A later call replaces the
         * stored module.
         */
        public Builder setModule(ConversationOptionsFragment.ConversationOptionsModule module)
        {
            if (module == null)
            {
                throw new NullPointerException("module");
            }
            this.module = module;
            return this;
        }

        /**
         * Same null rule as setModule. The stored parent is what every provider in initialize
         * copies and asks.
         */
        public Builder setComponent(ChimeActivity.ActivityComponent component)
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
