/*
 * Provides the inject entry point for ChimeConversationSyncService. Its builder demands a module
 * and an app component like the other service components, and initialize builds a scoped Service
 * provider from the module. inject itself only hands the service to a no-op members injector, so
 * it sets no field of the service.
 */
package com.cytaza.chime.services;

import android.app.Service;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceFactory;

import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class ConversationSyncServiceComponent implements ChimeConversationSyncService.ConversationSyncComponent {
  private Provider<Service> serviceProvider;

  /**
   * Reached only through build(), which has already ensured both builder fields are non-null.
   */
  private ConversationSyncServiceComponent(ConversationSyncServiceComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static ConversationSyncServiceComponentBuilder builder() {
    return new ConversationSyncServiceComponentBuilder();
  }

  private void initialize(final ConversationSyncServiceComponentBuilder builder) {

    // ScopedProvider keeps the first Service made from the module and returns it on later calls.
    this.serviceProvider = ScopedProvider.create(ServiceFactory.create(builder.module));
  }

  @Override
  public void inject(ChimeConversationSyncService service) {
    MembersInjectors.<ChimeConversationSyncService>noOp().injectMembers(service);
  }

  public static final class ConversationSyncServiceComponentBuilder {
    private ChimeConversationSyncService.ConversationSyncModule module;
    private ChimeApplication.AppComponent component;

    private ConversationSyncServiceComponentBuilder() {}

    /**
     * Both checks throw IllegalStateException, so calling build() before either setter fails
     * before any component is made.
     */
    public ChimeConversationSyncService.ConversationSyncComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new ConversationSyncServiceComponent(this);
    }

    public ConversationSyncServiceComponentBuilder setModule(ChimeConversationSyncService.ConversationSyncModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public ConversationSyncServiceComponentBuilder setComponent(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
