/*
 * Wires a ChimeRosterSyncService so that its syncAdapter field receives a RosterSyncAdapter.
 * initialize links the pieces in dependency order: a MixpanelTracker factory over the app
 * component's getImageLoader(), then an adapter injector using that factory. After that come a
 * scoped Context from the module and an adapter factory combining the injector and Context, which
 * the service's injector calls. The builder must have both the module and the app component before
 * build().
 */
package com.cytaza.chime.services;

import android.app.Service;
import android.content.Context;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceContextFactory;
import com.cytaza.chime.common.injection.module.ServiceFactory;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.sync.RosterSyncAdapter;
import com.cytaza.chime.sync.RosterSyncAdapterFactory;
import com.cytaza.chime.sync.RosterSyncAdapterMembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class RosterSyncServiceComponent implements ChimeRosterSyncService.RosterSyncComponent {
  private Provider<Service> serviceProvider;
  private Provider<MixpanelTracker> rosterProvider;
  private MembersInjector<RosterSyncAdapter> storeInjector;
  private Provider<Context> contextProvider;
  private Provider<RosterSyncAdapter> storeProvider;
  private MembersInjector<ChimeRosterSyncService> serviceInjector;

  /**
   * Private; build() is the only caller and has checked both builder fields.
   */
  private RosterSyncServiceComponent(RosterSyncServiceComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static RosterSyncServiceComponentBuilder builder() {
    return new RosterSyncServiceComponentBuilder();
  }

  private void initialize(final RosterSyncServiceComponentBuilder builder) {

    this.serviceProvider = ScopedProvider.create(ServiceFactory.create(builder.module));
    this.rosterProvider =
        new Factory<MixpanelTracker>() {
          // Read from the builder once, when this factory is created.
          private final ChimeApplication.AppComponent component = builder.component;

          @Override
          public MixpanelTracker get() {
            MixpanelTracker provided = component.getImageLoader();
            // Turns a null from the app component into an immediate NullPointerException instead
            // of injecting it.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    // The adapter injector must exist before the adapter factory below, which stores it and the
    // Context provider.
    this.storeInjector =
        RosterSyncAdapterMembersInjector.create(MembersInjectors.noOp(), rosterProvider);
    // Scoped, so the Context from the module is made once and returned on each later get();
    // storeProvider below is not wrapped in ScopedProvider in this class.
    this.contextProvider = ScopedProvider.create(ServiceContextFactory.create(builder.module));
    this.storeProvider = RosterSyncAdapterFactory.create(storeInjector, contextProvider);
    this.serviceInjector = RosterSyncServiceMembersInjector.create(MembersInjectors.noOp(), storeProvider);
  }

  @Override
  public void inject(ChimeRosterSyncService realService) {
    serviceInjector.injectMembers(realService);
  }

  public static final class RosterSyncServiceComponentBuilder {
    private ChimeRosterSyncService.RosterSyncModule module;
    private ChimeApplication.AppComponent component;

    private RosterSyncServiceComponentBuilder() {}

    /**
     * Checks module first, so when neither is set the error names the module.
     */
    public ChimeRosterSyncService.RosterSyncComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new RosterSyncServiceComponent(this);
    }

    public RosterSyncServiceComponentBuilder setModule(ChimeRosterSyncService.RosterSyncModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public RosterSyncServiceComponentBuilder setComponent(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
