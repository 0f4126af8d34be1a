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

/**
 * Builds the injection graph for one ProfileFragment. Every value comes from the
 * ProfileActivityComponent handed to the builder.
 */
public final class DaggerProfileFragmentComponent implements ProfileFragment.ProfileFragmentComponent {
	private c.a.a_2<Context> contextProvider;

	private c.a.a_2<Application> applicationProvider;

	private c.a.a_2<MimeTypeMap> mimeTypeMapProvider;

	private c.a.a_2<com.cytaza.chime.sdk.util.UploadHelper> sdkConfigProvider;

	private c.a.a_2<AppPreferences> helperProvider;

	private a.b_2<com.cytaza.chime.sync.SyncUtils> repositoryProvider;

	private c.a.a_2<com.cytaza.chime.sync.SyncUtils> serviceProvider;

	private c.a.a_2<Logger2> sessionProvider;

	/**
	 * Created during field initialization, before the constructor body runs. This lets initialize
	 * assign holder.provider and then read it back.
	 */
	private final WatchFailureHandlerHolderF holder =
			new com.cytaza.chime.model.WatchFailureHandlerHolderF();

	private c.a.a_2<com.cytaza.chime.model.PresenceCache> dataStoreProvider;

	private c.a.a_2<android.support.v4.content.i> localBroadcastManagerProvider;

	private c.a.a_2<Handler> handlerProvider;

	private c.a.a_2<com.cytaza.chime.model.PresenceModel> presenterProvider;

	private a.b_2<ProfileFragment> membersInjector;

	private DaggerProfileFragmentComponent(Builder builder) {
		// Only build() calls this constructor, and it always passes itself. The check runs only
		// when assertions are enabled.
		assert builder != null;
		initialize(builder);
	}

	public static Builder builder() {
		return new Builder();
	}

	private void initialize(final Builder builder) {

		this.contextProvider =
				new a.a.b_2<Context>() {
					// Captures builder.component when the wrapper is made, so a later setComponent
					// on the same builder does not change this component.
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public Context b() {
						return getContext();
					}

					public Context getContext() {
						Context context = component.getContext();
						// A null from the parent component fails here, when the value is
						// requested, not while the graph is being built.
						if (context == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return context;
					}
				};

		this.applicationProvider =
				new a.a.b_2<Application>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public Application b() {
						return getApplication();
					}

					public Application getApplication() {
						Application application = component.getApplication2();
						if (application == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return application;
					}
				};

		this.mimeTypeMapProvider =
				new a.a.b_2<MimeTypeMap>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public MimeTypeMap b() {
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
				new a.a.b_2<com.cytaza.chime.sdk.util.UploadHelper>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public com.cytaza.chime.sdk.util.UploadHelper b() {
						return getUploadHelper();
					}

					public com.cytaza.chime.sdk.util.UploadHelper getUploadHelper() {
						com.cytaza.chime.sdk.util.UploadHelper uploadHelper =
								component.getUploadHelper();
						if (uploadHelper == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return uploadHelper;
					}
				};

		this.helperProvider =
				new a.a.b_2<AppPreferences>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public AppPreferences b() {
						return getAppPreferences();
					}

					public AppPreferences getAppPreferences() {
						AppPreferences appPreferences = component.getAppPreferences();
						if (appPreferences == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return appPreferences;
					}
				};

		// Order in initialize matters. Each factory receives the provider fields as they are at
		// this point, so the three providers above must already be assigned or null would be
		// passed in.
		this.repositoryProvider =
				com.cytaza.chime.sync.ProviderMembersInjector.create(
						mimeTypeMapProvider, sdkConfigProvider, helperProvider);

		// Takes repositoryProvider and applicationProvider, so it must follow both.
		this.serviceProvider =
				com.cytaza.chime.sync.ProviderFactory.create(
						repositoryProvider, applicationProvider);

		this.sessionProvider =
				new a.a.b_2<Logger2>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public Logger2 b() {
						return getLogger();
					}

					public Logger2 getLogger() {
						Logger2 logger2 = component.getLogger();
						if (logger2 == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return logger2;
					}
				};

		// Must be assigned before presenterProvider reads holder.provider below. Reversing the two
		// would pass null into PresenceModelFactory.
		this.holder.provider =
				com.cytaza.chime.model.WatchFailureHandlerFactory.createFactory(
						applicationProvider, serviceProvider, sessionProvider);

		this.dataStoreProvider =
				new a.a.b_2<com.cytaza.chime.model.PresenceCache>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public com.cytaza.chime.model.PresenceCache b() {
						return getPresenceCache();
					}

					public com.cytaza.chime.model.PresenceCache getPresenceCache() {
						com.cytaza.chime.model.PresenceCache presenceCache =
								component.getPresenceCache();
						if (presenceCache == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return presenceCache;
					}
				};

		this.localBroadcastManagerProvider =
				new a.a.b_2<android.support.v4.content.i>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public android.support.v4.content.i b() {
						return getLocalBroadcastManager();
					}

					public android.support.v4.content.i getLocalBroadcastManager() {
						android.support.v4.content.i localBroadcastManager =
								component.getLocalBroadcastManager();
						if (localBroadcastManager == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return localBroadcastManager;
					}
				};

		this.handlerProvider =
				new a.a.b_2<Handler>() {
					private final ProfileActivity.ProfileActivityComponent component = builder.component;

					@Override
					public Handler b() {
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

		// Argument order must match the factory: context, holder.provider, dataStoreProvider,
		// localBroadcastManagerProvider, handlerProvider, sessionProvider.
		this.presenterProvider =
				PresenceModelFactory.createFactory(
						contextProvider,
						holder.provider,
						dataStoreProvider,
						localBroadcastManagerProvider,
						handlerProvider,
						sessionProvider);

		// Built last, since it takes presenterProvider and sessionProvider, which must already be
		// assigned.
		this.membersInjector =
				ProfileFragmentMembersInjector.create(
						((a.a.c_2) null).a(),
						presenterProvider,
						sessionProvider);
	}

	/**
	 * Every call reuses the same providers built once in initialize.
	 */
	@Override
	public void inject(ProfileFragment profileFragment) {
		membersInjector.a(profileFragment);
	}

	public static final class Builder {
		private ProfileFragment.ProfileModule module;

		private ProfileActivity.ProfileActivityComponent component;

		private Builder() {}

		/**
		 * Both module and component must be set before building. A missing one fails here with
		 * IllegalStateException rather than later inside the graph.
		 */
		public ProfileFragment.ProfileFragmentComponent build() {
			if (module == null) {
				throw new IllegalStateException("module must be set");
			}
			if (component == null) {
				throw new IllegalStateException("component must be set");
			}
			return new DaggerProfileFragmentComponent(this);
		}

		/**
		 * Null is rejected at once, so build() only reports a setter that was never called.
		 */
		public Builder setModule(ProfileFragment.ProfileModule module) {
			if (module == null) {
				throw new NullPointerException("module");
			}
			this.module = module;
			return this;
		}

		public Builder setComponent(ProfileActivity.ProfileActivityComponent component) {
			if (component == null) {
				throw new NullPointerException("component");
			}
			this.component = component;
			return this;
		}
	}
}
