/*
 * Setting the register module and the app component on the builder is required before build(). The
 * private constructor then runs initialize, which wires a scoped Service provider from the module,
 * a Logger2 factory reading the app component, and a GcmRegisterIntentServiceMembersInjector built
 * on that factory. Each later inject call goes through that single injector, so every service
 * instance injected by one component shares these providers.
 */
package com.cytaza.chime.services;

import android.app.Service;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceFactory;
import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

/**
 * Wires GcmRegisterIntentService, whose injected field comes from the app component's getAccountStore().
 */
public final class GcmRegisterIntentServiceComponent implements GcmRegisterIntentService.GcmRegisterComponent {
  private Provider<Service> serviceProvider;
  private Provider<Logger2> sessionProvider;
  private MembersInjector<GcmRegisterIntentService> serviceInjector;

  /**
   * Only build() calls this constructor, after its null checks, so initialize can read both
   * builder fields directly.
   */
  private GcmRegisterIntentServiceComponent(GcmRegisterIntentServiceComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static GcmRegisterIntentServiceComponentBuilder builder() {
    return new GcmRegisterIntentServiceComponentBuilder();
  }

  private void initialize(final GcmRegisterIntentServiceComponentBuilder builder) {

    // The scoped provider returns the same Service on every get() after the first.
    this.serviceProvider = ScopedProvider.create(ServiceFactory.create(builder.module));
    this.sessionProvider =
        new Factory<Logger2>() {
          private final ChimeApplication.AppComponent component = builder.component;

          @Override
          public Logger2 get() {
            // A fresh call on each get(); whether the same Logger2 comes back each time is up to
            // the app component.
            Logger2 provided = component.getAccountStore();
            // Failing with NullPointerException here keeps a null from reaching the injected
            // service.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    // Built after sessionProvider because the injector keeps the provider it is given.
    this.serviceInjector =
        GcmRegisterIntentServiceMembersInjector.create(
            MembersInjectors.noOp(), sessionProvider);
  }

  @Override
  public void inject(GcmRegisterIntentService realService) {
    serviceInjector.injectMembers(realService);
  }

  public static final class GcmRegisterIntentServiceComponentBuilder {
    private GcmRegisterIntentService.GcmRegisterModule module;
    private ChimeApplication.AppComponent component;

    private GcmRegisterIntentServiceComponentBuilder() {}

    public GcmRegisterIntentService.GcmRegisterComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new GcmRegisterIntentServiceComponent(this);
    }

    public GcmRegisterIntentServiceComponentBuilder setModule(GcmRegisterIntentService.GcmRegisterModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public GcmRegisterIntentServiceComponentBuilder setComponent(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
