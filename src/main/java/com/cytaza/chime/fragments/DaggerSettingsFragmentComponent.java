/*
 * Supplies a SettingsFragment with a LogSettings object and three Retrofit instances taken from a
 * parent SettingsActivity.SettingsInjector. The Builder collects a module and the parent, and
 * build() checks both before the constructor runs initialize. initialize wraps each parent
 * accessor in a null-checking Factory, and inject() passes the fragment to a members injector that
 * receives the four providers.
 */
package com.cytaza.chime.fragments;

import com.cytaza.chime.activities.SettingsActivity;
import com.cytaza.chime.common.log.LogSettings;

import retrofit2.Retrofit;

public final class DaggerSettingsFragmentComponent implements SettingsFragment.SettingsComponent {
	private javax.inject.Provider<LogSettings> settingsProvider;

	private javax.inject.Provider<Retrofit> primaryRetrofitProvider;

	private javax.inject.Provider<Retrofit> secondaryRetrofitProvider;

	private javax.inject.Provider<Retrofit> tertiaryRetrofitProvider;

	private dagger.MembersInjector<SettingsFragment> injector;

	private DaggerSettingsFragmentComponent(Builder builder) {
		assert builder != null;
		initialize(builder);
	}

	public static Builder builder() {
		return new Builder();
	}

	private void initialize(final Builder builder) {

		this.settingsProvider =
				new dagger.internal.Factory<LogSettings>() {
					// Copies the parent into a final field when the Factory is created, so later
					// Builder changes do not affect it.
					private final SettingsActivity.SettingsInjector component = builder.component;

					@Override
					public LogSettings get() {
						return getLogSettings();
					}

					public LogSettings getLogSettings() {
						LogSettings logSettings = component.getSettingsStore();
						// A null from getSettingsStore fails with NullPointerException only when
						// get() runs, not during build().
						if (logSettings == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return logSettings;
					}
				};

		// The three Retrofit providers share one type and differ only in the parent accessor they
		// call: chatRetrofit, serviceRetrofit and fileServiceRetrofit.
		this.primaryRetrofitProvider =
				new dagger.internal.Factory<Retrofit>() {
					private final SettingsActivity.SettingsInjector component = builder.component;

					@Override
					public Retrofit get() {
						return getRetrofit();
					}

					public Retrofit getRetrofit() {
						Retrofit retrofit = component.chatRetrofit();
						if (retrofit == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return retrofit;
					}
				};

		this.secondaryRetrofitProvider =
				new dagger.internal.Factory<Retrofit>() {
					private final SettingsActivity.SettingsInjector component = builder.component;

					@Override
					public Retrofit get() {
						return getRetrofit();
					}

					public Retrofit getRetrofit() {
						Retrofit retrofit = component.serviceRetrofit();
						if (retrofit == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return retrofit;
					}
				};

		this.tertiaryRetrofitProvider =
				new dagger.internal.Factory<Retrofit>() {
					private final SettingsActivity.SettingsInjector component = builder.component;

					@Override
					public Retrofit get() {
						return getRetrofit();
					}

					public Retrofit getRetrofit() {
						Retrofit retrofit = component.fileServiceRetrofit();
						if (retrofit == null) {
							throw new NullPointerException(
									"Cannot return null from a non-@Nullable component method");
						}
						return retrofit;
					}
				};

		// After noOp the arguments are positional, and the three Retrofit providers have the same
		// type, so swapping two of them still compiles but hands the fragment a different
		// instance.
		this.injector =
				SettingsFragment_MembersInjector.create(
						dagger.internal.MembersInjectors.noOp(),
						settingsProvider,
						primaryRetrofitProvider,
						secondaryRetrofitProvider,
						tertiaryRetrofitProvider);
	}

	@Override
	public void inject(SettingsFragment settingsFragment) {
		// Each call injects the given fragment; parent accessors run here, through the providers'
		// get() methods.
		injector.injectMembers(settingsFragment);
	}

	public static final class Builder {
		private SettingsFragment.SettingsModule module;

		private SettingsActivity.SettingsInjector component;

		private Builder() {}

		/**
		 * Throws IllegalStateException for whichever value is unset, checking the module first;
		 * every call returns a new component.
		 */
		public SettingsFragment.SettingsComponent build() {
			if (module == null) {
				throw new IllegalStateException("module must be set");
			}
			if (component == null) {
				throw new IllegalStateException("component must be set");
			}
			return new DaggerSettingsFragmentComponent(this);
		}

		/**
		 * Rejects null immediately; a repeated call replaces the stored module.
		 */
		public Builder setModule(SettingsFragment.SettingsModule module) {
			if (module == null) {
				throw new NullPointerException("module");
			}
			this.module = module;
			return this;
		}

		/**
		 * Rejects null immediately; components already built keep the parent they copied.
		 */
		public Builder setComponent(SettingsActivity.SettingsInjector component) {
			if (component == null) {
				throw new NullPointerException("component");
			}
			this.component = component;
			return this;
		}
	}
}
