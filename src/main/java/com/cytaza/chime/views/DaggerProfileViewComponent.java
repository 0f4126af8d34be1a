/*
 * Wires ProfileView's dependencies. The Builder collects a ProfileViewModule and the application
 * component, build checks that both are set, and initialize turns them into providers. inject
 * hands a ProfileView to ProfileViewMembersInjector. That injector runs a no-op ScrollView
 * injection, then fills the view's tracker field from a provider that asks the application
 * component on every call.
 */
package com.cytaza.chime.views;

import android.content.Context;
import android.widget.ScrollView;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class DaggerProfileViewComponent implements ProfileView.ProfileViewInjector {
  private Provider<Context> contextProvider;
  /**
   * This provider is not scoped: each get call asks the application component again.
   */
  private Provider<MixpanelTracker> sessionProvider;
  private MembersInjector<ProfileView> membersInjector;

  private DaggerProfileViewComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // ScopedProvider caches the first value, so the module's context is created at most once per
    // component instance.
    this.contextProvider = ScopedProvider.create(ContextFactory.create(builder.module));
    this.sessionProvider =
        new Factory<MixpanelTracker>() {
          private final ChimeApplication.AppComponent component = builder.component;

          @Override
          public MixpanelTracker get() {
            return getTracker();
          }
          public MixpanelTracker getTracker() {
            final MixpanelTracker mixpanelTracker = component.getImageLoader();
            // A null from the component is rejected here instead of being injected into the view.
            if (mixpanelTracker == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return mixpanelTracker;
          }
        };
    this.membersInjector =
        ProfileViewMembersInjector.create(
            MembersInjectors.<ScrollView>noOp(),
            sessionProvider);
  }

  @Override
  public void inject(ProfileView profileView) {
    membersInjector.injectMembers(profileView);
  }

  public static final class Builder {
    private ProfileView.ProfileViewModule module;
    private ChimeApplication.AppComponent component;

    private Builder() {}

    /**
     * Both setters must be called first. A missing one fails here with IllegalStateException
     * instead of later during injection.
     */
    public ProfileView.ProfileViewInjector build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerProfileViewComponent(this);
    }

    public Builder setModule(ProfileView.ProfileViewModule module) {
      // Null is rejected at set time, so build's checks only catch a setter that was never called.
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public Builder setComponent(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
