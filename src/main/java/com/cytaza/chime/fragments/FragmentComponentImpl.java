/*
 * Builds an injector for ConversationsFragment that pulls framework and app objects from a parent
 * MainActivity.MainActivityInjector and composes further objects from them. initialize() first
 * wraps parent getters in null-rejecting providers. It then chains them in a fixed order: a
 * SyncUtils members injector and provider, a factory stored in moduleHolder.provider, a
 * PresenceModel factory, and finally the fragment's members injector. Each step receives provider
 * references that earlier steps assigned, so the assignments must keep this order. The Builder
 * requires both a module and the parent component before construction.
 */
package com.cytaza.chime.fragments;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.cytaza.chime.activities.MainActivity;

public final class FragmentComponentImpl
    implements ConversationsFragment.ConversationsComponent {
  private javax.inject.Provider<Context> contextProvider;

  private javax.inject.Provider<Application> applicationProvider;

  private javax.inject.Provider<MimeTypeMap> mimeTypeMapProvider;

  private javax.inject.Provider<com.cytaza.chime.sdk.util.UploadHelper> sdkProvider;

  private javax.inject.Provider<com.cytaza.chime.utils.AppPreferences> utilsProvider;

  private dagger.MembersInjector<com.cytaza.chime.sync.SyncUtils> networkModuleProvider;

  private javax.inject.Provider<com.cytaza.chime.sync.SyncUtils> networkProvider;

  private javax.inject.Provider<com.cytaza.chime.common.log.Logger2> commonProvider;

  /**
   * Unlike the other fields it is final and created in the constructor, and initialize() fills its
   * provider field instead of holding a provider directly.
   */
  private final com.cytaza.chime.model.WatchFailureHandlerHolderE moduleHolder;

  private javax.inject.Provider<com.cytaza.chime.model.PresenceCache> chimeProvider;

  private javax.inject.Provider<android.support.v4.content.LocalBroadcastManager>
      localBroadcastManagerProvider;

  private javax.inject.Provider<Handler> handlerProvider;

  private javax.inject.Provider<com.cytaza.chime.model.PresenceModel>
      repositoryProvider;

  private javax.inject.Provider<com.cytaza.chime.common.store.MixpanelTracker> profileProvider;

  private dagger.MembersInjector<ConversationsFragment>
      fragmentInjector;

  private FragmentComponentImpl(Builder builder) {
    assert builder != null;
    // Has to be created before initialize() runs, since initialize() writes moduleHolder.provider
    // and would throw a NullPointerException on a null holder.
    this.moduleHolder = new com.cytaza.chime.model.WatchFailureHandlerHolderE();
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Every anonymous Factory here captures builder.component when initialize() runs and calls the
    // parent on each get(); a null from the parent becomes a NullPointerException rather than an
    // injected null.
    this.contextProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public Context get() {
            Context context = component.getContext();
            if (context == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return context;
          }
        };

    this.applicationProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public Application get() {
            Application application = component.getApplication2();
            if (application == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return application;
          }
        };

    this.mimeTypeMapProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public MimeTypeMap get() {
            MimeTypeMap map = component.getMimeTypeMap();
            if (map == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return map;
          }
        };

    this.sdkProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public com.cytaza.chime.sdk.util.UploadHelper get() {
            com.cytaza.chime.sdk.util.UploadHelper uploadHelper = component.getRequestHelper();
            if (uploadHelper == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return uploadHelper;
          }
        };

    this.utilsProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public com.cytaza.chime.utils.AppPreferences get() {
            com.cytaza.chime.utils.AppPreferences preferences = component.getTokenStore();
            if (preferences == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return preferences;
          }
        };

    // Combines the MIME map, upload-helper and preferences providers into a members injector for
    // SyncUtils; all three must already be assigned above or nulls would be passed in.
    this.networkModuleProvider = com.cytaza.chime.sync.ProviderMembersInjector.create(
    		mimeTypeMapProvider, sdkProvider, utilsProvider
        );

    // Yields the Provider<SyncUtils> that later steps depend on, built from the members injector
    // just created and the application provider.
    this.networkProvider =
        com.cytaza.chime.sync.ProviderFactory.create(
            networkModuleProvider, applicationProvider);

    this.commonProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public com.cytaza.chime.common.log.Logger2 get() {
            com.cytaza.chime.common.log.Logger2 logger = component.getAccountStore();
            if (logger == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return logger;
          }
        };

    // Depends on applicationProvider, networkProvider and commonProvider, so it must follow all
    // three assignments.
    this.moduleHolder.provider =
        com.cytaza.chime.model.WatchFailureHandlerFactory.createFactory(
            applicationProvider, networkProvider, commonProvider);

    this.chimeProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public com.cytaza.chime.model.PresenceCache get() {
            com.cytaza.chime.model.PresenceCache presenceCache = component.getServiceHelper();
            if (presenceCache == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return presenceCache;
          }
        };

    this.localBroadcastManagerProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public android.support.v4.content.LocalBroadcastManager get() {
            android.support.v4.content.LocalBroadcastManager broadcastManager = component.getLocalBroadcastManager();
            if (broadcastManager == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return broadcastManager;
          }
        };

    this.handlerProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public Handler get() {
            Handler handler = component.getMainHandler();
            if (handler == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return handler;
          }
        };

    // Reads moduleHolder.provider at this moment, so the assignment into the holder above must
    // already have happened. It also takes five providers obtained straight from the parent.
    this.repositoryProvider =
        com.cytaza.chime.model.PresenceModelFactory.createFactory(
            contextProvider,
            moduleHolder.provider,
            chimeProvider,
            localBroadcastManagerProvider,
            handlerProvider,
            commonProvider);

    this.profileProvider =
        new dagger.internal.Factory() {
          private final MainActivity.MainActivityInjector component = builder.component;

          public com.cytaza.chime.common.store.MixpanelTracker get() {
            com.cytaza.chime.common.store.MixpanelTracker tracker = component.getImageLoader();
            if (tracker == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return tracker;
          }
        };

    // Created last because it needs repositoryProvider, profileProvider and commonProvider; the
    // noOp parent injector means only these three providers contribute to the fragment's fields.
    this.fragmentInjector =
        ConversationsFragmentMembersInjector.create(
            dagger.internal.MembersInjectors.noOp(), repositoryProvider, profileProvider, commonProvider);
  }

  @Override
  public void inject(ConversationsFragment fragment) {
    // Safe only after construction, because fragmentInjector is assigned at the end of
    // initialize().
    fragmentInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private ConversationsFragment.ConversationsModule module;

    private MainActivity.MainActivityInjector component;

    private Builder() {}

    /**
     * Both setters already reject null, so these checks only trigger when a setter was never
     * called.
     */
    public ConversationsFragment.ConversationsComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new com.cytaza.chime.fragments.FragmentComponentImpl(this);
    }

    /**
     * Fails fast on null here, so a bad argument surfaces at the call site instead of later in
     * build().
     */
    public Builder module(ConversationsFragment.ConversationsModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public Builder component(MainActivity.MainActivityInjector component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
