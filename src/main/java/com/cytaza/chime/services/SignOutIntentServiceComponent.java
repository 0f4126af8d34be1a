/*
 * Wires a ChimeSignOutIntentService with two members: signOutHelper, a MixpanelTracker taken from
 * the app component's getImageLoader(), and logger, a Logger2 taken from its getAccountStore().
 * The builder must receive the sign-out module and the app component before build() creates the
 * component. Its initialize sets up a scoped Service provider from the module and one factory per
 * member, then hands both factories to the members injector used by inject.
 */
package com.cytaza.chime.services;

import android.app.Service;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceFactory;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class SignOutIntentServiceComponent implements ChimeSignOutIntentService.SignOutComponent {
  private Provider<Service> serviceProvider;
  private Provider<MixpanelTracker> storeProvider;
  private Provider<Logger2> sessionProvider;
  private MembersInjector<ChimeSignOutIntentService> serviceInjector;

  /**
   * Private, so the builder's checked build() is the only way in.
   */
  private SignOutIntentServiceComponent(SignOutIntentServiceComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static SignOutIntentServiceComponentBuilder builder() {
    return new SignOutIntentServiceComponentBuilder();
  }

  private void initialize(final SignOutIntentServiceComponentBuilder builder) {

    this.serviceProvider = ScopedProvider.create(ServiceFactory.create(builder.module));
    this.storeProvider =
        new Factory<MixpanelTracker>() {
          // Both factories copy the component from the builder at creation time, so they keep it
          // even if the builder is changed later.
          private final ChimeApplication.AppComponent component = builder.component;

          @Override
          public MixpanelTracker get() {
            MixpanelTracker provided = component.getImageLoader();
            // A null from the app component is turned into a NullPointerException here instead of
            // being written into signOutHelper.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    this.sessionProvider =
        new Factory<Logger2>() {
          private final ChimeApplication.AppComponent component = builder.component;

          @Override
          public Logger2 get() {
            Logger2 provided = component.getAccountStore();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    // Argument order matters: storeProvider feeds signOutHelper and sessionProvider feeds logger,
    // and both must be assigned before this call.
    this.serviceInjector =
        SignOutIntentServiceMembersInjector.create(
            MembersInjectors.noOp(), storeProvider, sessionProvider);
  }

  @Override
  public void inject(ChimeSignOutIntentService realService) {
    serviceInjector.injectMembers(realService);
  }

  public static final class SignOutIntentServiceComponentBuilder {
    private ChimeSignOutIntentService.SignOutModule module;
    private ChimeApplication.AppComponent component;

    private SignOutIntentServiceComponentBuilder() {}

    /**
     * Fails with IllegalStateException if either setter was never called.
     */
    public ChimeSignOutIntentService.SignOutComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new SignOutIntentServiceComponent(this);
    }

    public SignOutIntentServiceComponentBuilder setModule(ChimeSignOutIntentService.SignOutModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public SignOutIntentServiceComponentBuilder setComponent(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
