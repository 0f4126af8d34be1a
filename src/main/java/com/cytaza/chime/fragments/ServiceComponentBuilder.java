/*
 * Wires an AddParticipantsFragment component from a Builder that holds a module and an activity
 * component. build() refuses to run until both are set. The constructor then creates four Factory
 * adapters, each forwarding get() to one getter of the activity component, plus a members injector
 * over them with a no-op superclass injector. inject() hands the fragment to that injector, so the
 * fragment's dependencies are read from the activity component at injection time.
 */
package com.cytaza.chime.fragments;

import android.app.Activity;

import com.cytaza.chime.activities.AddParticipantsActivity;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Dagger component for AddParticipantsFragment. Every dependency comes from an
 * AddParticipantsActivity.AddParticipantsActivityComponent, asked again on each get().
 */
public final class ServiceComponentBuilder implements AddParticipantsFragment.AddParticipantsComponent {
    private Provider<Activity> activityProvider;
    private Provider<AppPreferences> appPreferencesProvider;
    private Provider<MixpanelTracker> mixpanelTrackerProvider;
    private Provider<Logger2> loggerProvider;
    /**
     * Created once in initialize and shared by every inject() call on this component.
     */
    private MembersInjector<AddParticipantsFragment> membersInjector;

    private ServiceComponentBuilder(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each factory copies builder.component into its own field when it is created, so changing the
     * Builder after build() leaves this component's providers unchanged.
     */
    private void initialize(final Builder builder) {
        activityProvider = new Factory<Activity>() {
            private final AddParticipantsActivity.AddParticipantsActivityComponent component = builder.component;

            public Activity get() {
                Activity provided = component.getActivity2();
                // A null from the activity component becomes a NullPointerException here, at
                // injection time, instead of a null field in the fragment. The three factories
                // below check the same way.
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        appPreferencesProvider = new Factory<AppPreferences>() {
            private final AddParticipantsActivity.AddParticipantsActivityComponent component = builder.component;

            public AppPreferences get() {
                // AppPreferences is served by getTokenStore, as the activity component declares
                // it.
                AppPreferences provided = component.getTokenStore();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        mixpanelTrackerProvider = new Factory<MixpanelTracker>() {
            private final AddParticipantsActivity.AddParticipantsActivityComponent component = builder.component;

            public MixpanelTracker get() {
                // The tracker is taken from getImageLoader.
                MixpanelTracker provided = component.getImageLoader();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        loggerProvider = new Factory<Logger2>() {
            private final AddParticipantsActivity.AddParticipantsActivityComponent component = builder.component;

            public Logger2 get() {
                // The logger is taken from getAccountStore.
                Logger2 provided = component.getAccountStore();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        // Runs last, since it takes all four providers above.
        membersInjector = AddParticipantsFragmentMembersInjector.create(
                MembersInjectors.noOp(), activityProvider, appPreferencesProvider, mixpanelTrackerProvider, loggerProvider);
    }

    @Override
    public void inject(AddParticipantsFragment fragment) {
        // Each call runs the whole injector again, so a fragment injected twice gets its fields
        // set from fresh get() calls.
        membersInjector.injectMembers(fragment);
    }

    /**
     * Both setters must be called before build(); each rejects null.
     */
    public static final class Builder {
        private AddParticipantsFragment.AddParticipantsModule module;
        private AddParticipantsActivity.AddParticipantsActivityComponent component;

        private Builder() {
        }

        /**
         * A missing part fails here with IllegalStateException, while a null passed to a setter
         * fails earlier with NullPointerException.
         */
        public AddParticipantsFragment.AddParticipantsComponent build() {
            if (module == null) {
                throw new IllegalStateException("module must be set");
            }
            if (component == null) {
                throw new IllegalStateException("component must be set");
            }
            // The same Builder can build again. Each call makes a separate component over the
            // activity component set at that moment.
            return new ServiceComponentBuilder(this);
        }

        public Builder addParticipantsModule(AddParticipantsFragment.AddParticipantsModule module) {
            if (module == null) {
                throw new NullPointerException("module");
            }
            this.module = module;
            return this;
        }

        public Builder addParticipantsActivityComponent(AddParticipantsActivity.AddParticipantsActivityComponent component) {
            if (component == null) {
                throw new NullPointerException("component");
            }
            this.component = component;
            return this;
        }
    }
}
