/*
 * The builder must be given the listener module and the app component before build(). initialize
 * then creates a scoped Service provider from the module, a Logger2 factory over the app
 * component, and the members injector that inject delegates to. That injector runs a no-op
 * supertype step before setting the field, and the factory throws rather than hand over a null.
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
 * Wires ChimeGcmListenerService: its logger field is filled from the app component's getAccountStore().
 */
public final class GcmListenerServiceComponent implements ChimeGcmListenerService.GcmListenerComponent {
  private Provider<Service> serviceProvider;
  private Provider<Logger2> managerProvider;
  private MembersInjector<ChimeGcmListenerService> listenerInjector;

  private GcmListenerServiceComponent(GcmListenerServiceComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static GcmListenerServiceComponentBuilder builder() {
    return new GcmListenerServiceComponentBuilder();
  }

  private void initialize(final GcmListenerServiceComponentBuilder builder) {

    this.serviceProvider = ScopedProvider.create(ServiceFactory.create(builder.module));
    this.managerProvider =
        new Factory<Logger2>() {
          // Captured when the factory is built, so the factory keeps using the component that was
          // in the builder at build time.
          private final ChimeApplication.AppComponent component = builder.component;

          @Override
          public Logger2 get() {
            // Called anew on every get(), so this factory does no caching of its own.
            Logger2 provided = component.getAccountStore();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    // managerProvider has to be assigned above this line, because the injector stores the provider
    // reference it receives.
    this.listenerInjector =
        GcmListenerServiceMembersInjector.create(
            MembersInjectors.noOp(), managerProvider);
  }

  @Override
  public void inject(ChimeGcmListenerService realService) {
    listenerInjector.injectMembers(realService);
  }

  public static final class GcmListenerServiceComponentBuilder {
    private ChimeGcmListenerService.GcmListenerModule module;
    private ChimeApplication.AppComponent component;

    private GcmListenerServiceComponentBuilder() {}

    /**
     * Both dependencies are required; a missing one yields IllegalStateException here, while
     * passing null to a setter fails earlier with NullPointerException.
     */
    public ChimeGcmListenerService.GcmListenerComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new GcmListenerServiceComponent(this);
    }

    public GcmListenerServiceComponentBuilder setModule(ChimeGcmListenerService.GcmListenerModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public GcmListenerServiceComponentBuilder setComponent(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
