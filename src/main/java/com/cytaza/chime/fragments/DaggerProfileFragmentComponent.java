/*
 * Wires a ProfileFragment's dependencies from a parent ProfileActivity.ProfileActivityComponent
 * through Dagger providers. The Builder collects a module and the parent component, and build()
 * checks both before the constructor runs initialize. initialize wraps each parent accessor in a
 * null-checking Factory, then composes those into a SyncUtils provider, the shared holder's
 * watch-failure factory and a PresenceModel provider. inject() hands the fragment to a members
 * injector fed by the PresenceModel and Logger2 providers. Fields must be assigned in dependency
 * order, because each create call receives the provider values the fields hold at that moment.
 */
package com.cytaza.chime.fragments;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.cytaza.chime.activities.ProfileActivity;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.model.PresenceModelFactory;
import com.cytaza.chime.model.WatchFailureHandlerHolderF;
import com.cytaza.chime.utils.AppPreferences;

public final class DaggerProfileFragmentComponent implements ProfileFragment.ProfileComponent {
	private javax.inject.Provider<Context> contextProvider;

	private javax.inject.Provider<Application> applicationProvider;

	private javax.inject.Provider<MimeTypeMap> mimeTypeMapProvider;

	private javax.inject.Provider<com.cytaza.chime.sdk.util.UploadHelper> sdkConfigProvider;

	private javax.inject.Provider<AppPreferences> helperProvider;

	/**
	 * Holds a MembersInjector for SyncUtils rather than a Provider; serviceProvider is built on
	 * top of it.
	 */
	private dagger.MembersInjector<com.cytaza.chime.sync.SyncUtils> repositoryProvider;

	private javax.inject.Provider<com.cytaza.chime.sync.SyncUtils> serviceProvider;

	private javax.inject.Provider<Logger2> sessionProvider;

	/**
	 * Created at field initialization, before the constructor body runs, so initialize can set its
	 * provider field, which the PresenceModel factory later reads.
	 */
	private final WatchFailureHandlerHolderF holder =
			new com.cytaza.chime.model.WatchFailureHandlerHolderF();

	private javax.inject.Provider<com.cytaza.chime.model.PresenceCache> dataStoreProvider;

	private javax.inject.Provider<android.support.v4.content.LocalBroadcastManager> localBroadcastManagerProvider;

	private javax.inject.Provider<Handler> handlerProvider;

	private javax.inject.Provider<com.cytaza.chime.model.PresenceModel> presenterProvider;

	private dagger.MembersInjector<ProfileFragment> membersInjector;

	/**
	 * Reached only through Builder.build(), which has already rejected a missing module or
	 * component.
	 */
	private DaggerProfileFragmentComponent(Builder builder) {
		assert builder != null;
		initialize(builder);
	}

	public static Builder builder() {
		return new Builder();
	}

	private void initialize(final Builder builder) {

		this.contextProvider =
				new dagger.internal.Factory<Context>() {
					// Copies the parent component into a final field when this Factory is created,
					// so a later setComponent call on the same Builder does not reach it.
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public Context get() {
						// Each get() goes back to the parent; this wrapper stores nothing, so
						// whether one Context instance is reused depends on the parent.
						return getContext();
					}

					public Context getContext() {
						Context context = component.getContext();
						// A null from the parent surfaces as NullPointerException only when get()
						// is called, not when build() runs, since initialize itself calls no
						// get().
						if (context == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return context;
					}
				};

		this.applicationProvider =
				new dagger.internal.Factory<Application>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public Application get() {
						return getApplication();
					}

					public Application getApplication() {
						// The Application comes from the parent's getApplication2 accessor; match
						// parent accessors by their return type, not by their names.
						Application application = component.getApplication2();
						if (application == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return application;
					}
				};

		this.mimeTypeMapProvider =
				new dagger.internal.Factory<MimeTypeMap>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public MimeTypeMap get() {
						return getMimeTypeMap();
					}

					public MimeTypeMap getMimeTypeMap() {
						MimeTypeMap mimeTypeMap = component.getMimeTypeMap();
						if (mimeTypeMap == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return mimeTypeMap;
					}
				};

		this.sdkConfigProvider =
				new dagger.internal.Factory<com.cytaza.chime.sdk.util.UploadHelper>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public com.cytaza.chime.sdk.util.UploadHelper get() {
						return getUploadHelper();
					}

					public com.cytaza.chime.sdk.util.UploadHelper getUploadHelper() {
						// The UploadHelper is taken from the parent's getRequestHelper accessor.
						com.cytaza.chime.sdk.util.UploadHelper uploadHelper =
								component.getRequestHelper();
						if (uploadHelper == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return uploadHelper;
					}
				};

		this.helperProvider =
				new dagger.internal.Factory<AppPreferences>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public AppPreferences get() {
						return getAppPreferences();
					}

					public AppPreferences getAppPreferences() {
						// AppPreferences is taken from the parent's getTokenStore accessor.
						AppPreferences appPreferences = component.getTokenStore();
						if (appPreferences == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return appPreferences;
					}
				};

		// Must follow the assignments of mimeTypeMapProvider, sdkConfigProvider and
		// helperProvider, since create receives their current values; placed above them it would
		// receive nulls.
		this.repositoryProvider =
				com.cytaza.chime.sync.ProviderMembersInjector.create(
						mimeTypeMapProvider, sdkConfigProvider, helperProvider);

		// Combines the SyncUtils members injector with the Application provider to yield SyncUtils
		// instances.
		this.serviceProvider =
				com.cytaza.chime.sync.ProviderFactory.create(
						repositoryProvider, applicationProvider);

		this.sessionProvider =
				new dagger.internal.Factory<Logger2>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public Logger2 get() {
						return getLogger();
					}

					public Logger2 getLogger() {
						// The Logger2 comes from the parent's getAccountStore accessor;
						// sessionProvider is then shared by the watch-failure factory, the
						// PresenceModel factory and the fragment injector.
						Logger2 logger2 = component.getAccountStore();
						if (logger2 == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return logger2;
					}
				};

		// Sets the holder's provider from the Application, SyncUtils and Logger2 providers; the
		// PresenceModel setup below passes holder.provider by value, so this assignment has to
		// come first.
		this.holder.provider =
				com.cytaza.chime.model.WatchFailureHandlerFactory.createFactory(
						applicationProvider, serviceProvider, sessionProvider);

		this.dataStoreProvider =
				new dagger.internal.Factory<com.cytaza.chime.model.PresenceCache>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public com.cytaza.chime.model.PresenceCache get() {
						return getPresenceCache();
					}

					public com.cytaza.chime.model.PresenceCache getPresenceCache() {
						// The PresenceCache is taken from the parent's getServiceHelper accessor.
						com.cytaza.chime.model.PresenceCache presenceCache =
								component.getServiceHelper();
						if (presenceCache == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return presenceCache;
					}
				};

		this.localBroadcastManagerProvider =
				new dagger.internal.Factory<android.support.v4.content.LocalBroadcastManager>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public android.support.v4.content.LocalBroadcastManager get() {
						return getLocalBroadcastManager();
					}

					public android.support.v4.content.LocalBroadcastManager getLocalBroadcastManager() {
						android.support.v4.content.LocalBroadcastManager localBroadcastManager =
								component.getLocalBroadcastManager();
						if (localBroadcastManager == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return localBroadcastManager;
					}
				};

		this.handlerProvider =
				new dagger.internal.Factory<Handler>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public Handler get() {
						return getMainHandler();
					}

					public Handler getMainHandler() {
						Handler mainHandler = component.getMainHandler();
						if (mainHandler == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return mainHandler;
					}
				};

		// Assembled after all six providers it takes are assigned; any one still null here would
		// be handed to the factory as null.
		this.presenterProvider =
				PresenceModelFactory.createFactory(
						contextProvider,
						holder.provider,
						dataStoreProvider,
						localBroadcastManagerProvider,
						handlerProvider,
						sessionProvider);

		// The noOp injector leaves supertype members untouched, so only the PresenceModel and
		// Logger2 providers feed the fragment.
		this.membersInjector =
				ProfileFragmentMembersInjector.create(
						dagger.internal.MembersInjectors.noOp(),
						presenterProvider,
						sessionProvider);
	}

	@Override
	public void inject(ProfileFragment profileFragment) {
		// May be called for several fragments; any null returned by the parent shows up here, when
		// the members injector asks its providers for values.
		membersInjector.injectMembers(profileFragment);
	}

	public static final class Builder {
		private ProfileFragment.ProfileModule module;

		private ProfileActivity.ProfileActivityComponent component;

		private Builder() {}

		/**
		 * Fails with IllegalStateException naming the first unset value, checking the module
		 * before the component; each call builds a new component.
		 */
		public ProfileFragment.ProfileComponent build() {
			if (module == null) {
				throw new IllegalStateException("module must be set");
			}
			if (component == null) {
				throw new IllegalStateException("component must be set");
			}
			return new DaggerProfileFragmentComponent(this);
		}

		/**
		 * Rejects null immediately with NullPointerException; calling again replaces the stored
		 * module.
		 */
		public Builder setModule(ProfileFragment.ProfileModule module) {
			if (module == null) {
				throw new NullPointerException("module");
			}
			this.module = module;
			return this;
		}

		/**
		 * Rejects null immediately; a later call replaces the parent, but components already built
		 * keep the one they copied.
		 */
		public Builder setComponent(ProfileActivity.ProfileActivityComponent component) {
			if (component == null) {
				throw new NullPointerException("component");
			}
			this.component = component;
			return this;
		}
	}
}
