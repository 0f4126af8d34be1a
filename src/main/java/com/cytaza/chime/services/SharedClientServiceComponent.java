/*
 * Needs the shared service module and the app component on the builder; build() rejects a missing
 * one and then constructs this component. Its initialize creates a module-backed scoped Service
 * provider, a Logger2 factory over the app component, and the SharedClientServiceMembersInjector
 * that inject forwards to. The supertype step of that injector is a no-op, so the logger is the
 * only member it sets.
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
 * Wires ChimeSharedClientService: its logger field is filled from the app component's getAccountStore().
 */
public final class SharedClientServiceComponent implements ChimeSharedClientService.ServiceComponent {
  private Provider<Service> serviceProvider;
  private Provider<Logger2> sessionProvider;
  private MembersInjector<ChimeSharedClientService> serviceInjector;

  /**
   * Reachable only via build(), which guarantees module and component are non-null before
   * initialize reads them.
   */
  private SharedClientServiceComponent(SharedClientServiceComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static SharedClientServiceComponentBuilder builder() {
    return new SharedClientServiceComponentBuilder();
  }

  private void initialize(final SharedClientServiceComponentBuilder builder) {

    this.serviceProvider = ScopedProvider.create(ServiceFactory.create(builder.module));
    this.sessionProvider =
        new Factory<Logger2>() {
          // Copied at construction, so the factory is unaffected by later changes to the builder.
          private final ChimeApplication.AppComponent component = builder.component;

          @Override
          public Logger2 get() {
            Logger2 provided = component.getAccountStore();
            // No caching: every get() asks the app component again and refuses a null result.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    // Created last because it keeps the sessionProvider reference; assigning it earlier would
    // capture null.
    this.serviceInjector =
        SharedClientServiceMembersInjector.create(MembersInjectors.noOp(), sessionProvider);
  }

  @Override
  public void inject(ChimeSharedClientService realService) {
    serviceInjector.injectMembers(realService);
  }

  public static final class SharedClientServiceComponentBuilder {
    private ChimeSharedClientService.SharedServiceModule module;
    private ChimeApplication.AppComponent component;

    private SharedClientServiceComponentBuilder() {}

    /**
     * Two IllegalStateException checks make build() fail fast when a setter was skipped.
     */
    public ChimeSharedClientService.ServiceComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new SharedClientServiceComponent(this);
    }

    public SharedClientServiceComponentBuilder setModule(ChimeSharedClientService.SharedServiceModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public SharedClientServiceComponentBuilder setComponent(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
