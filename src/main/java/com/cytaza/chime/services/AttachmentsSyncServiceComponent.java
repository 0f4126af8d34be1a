/*
 * Builds the object graph that fills a ChimeAttachmentsSyncService's syncAdapter field. Both the
 * service module and the app component must be set on the builder before build(). initialize then
 * chains the providers: inject runs the service injector, which asks sessionProvider for an
 * AttachmentsSyncAdapter. That adapter is made from the scoped Service and gets its ChimeService
 * and UploadHelper members from the app component. Every provider is created once per component
 * and reused for each inject call.
 */
package com.cytaza.chime.services;

import android.app.Service;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ServiceFactory;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sync.AttachmentsSyncAdapter;
import com.cytaza.chime.sync.AttachmentsSyncAdapterFactory;
import com.cytaza.chime.sync.AttachmentsSyncAdapterMembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class AttachmentsSyncServiceComponent implements ChimeAttachmentsSyncService.AttachmentsSyncComponent {
  private Provider<Service> serviceProvider;
  private Provider<ChimeService> clientProvider;
  private Provider<UploadHelper> syncClientProvider;
  private MembersInjector<AttachmentsSyncAdapter> sessionInjector;
  private Provider<AttachmentsSyncAdapter> sessionProvider;
  private MembersInjector<ChimeAttachmentsSyncService> attachmentsSyncInjector;

  /**
   * Private so that instances come only from the builder's build(), which has already checked that
   * module and component are set; the assert runs only when Java assertions are enabled.
   */
  private AttachmentsSyncServiceComponent(AttachmentsSyncServiceComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static AttachmentsSyncServiceComponentBuilder builder() {
    return new AttachmentsSyncServiceComponentBuilder();
  }

  private void initialize(final AttachmentsSyncServiceComponentBuilder builder) {

    // ScopedProvider keeps the first Service it gets from the module-backed factory, so repeated
    // get() calls return that same instance.
    this.serviceProvider = ScopedProvider.create(ServiceFactory.create(builder.module));
    this.clientProvider =
        new Factory<ChimeService>() {
          // Copied from the builder when the factory is created, so a later setComponent on the
          // same builder does not change this component.
          private final ChimeApplication.AppComponent component = builder.component;

          @Override
          public ChimeService get() {
            ChimeService provided = component.chimeService();
            // A null from the app component fails here, at injection time, rather than leaving a
            // null member in the adapter.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    this.syncClientProvider =
        new Factory<UploadHelper>() {
          private final ChimeApplication.AppComponent component = builder.component;

          @Override
          public UploadHelper get() {
            UploadHelper provided = component.getRequestHelper();
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    // Order matters: the injectors and factories below store the providers passed to them, so each
    // provider must be assigned before the line that uses it or a null would be captured.
    this.sessionInjector =
        AttachmentsSyncAdapterMembersInjector.create(
            MembersInjectors.noOp(), clientProvider, syncClientProvider);
    this.sessionProvider = AttachmentsSyncAdapterFactory.create(sessionInjector, serviceProvider);
    this.attachmentsSyncInjector =
        AttachmentsSyncServiceMembersInjector.create(MembersInjectors.noOp(), sessionProvider);
  }

  @Override
  public void inject(ChimeAttachmentsSyncService realService) {
    attachmentsSyncInjector.injectMembers(realService);
  }

  public static final class AttachmentsSyncServiceComponentBuilder {
    private ChimeAttachmentsSyncService.AttachmentsSyncModule module;
    private ChimeApplication.AppComponent component;

    private AttachmentsSyncServiceComponentBuilder() {}

    public ChimeAttachmentsSyncService.AttachmentsSyncComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new AttachmentsSyncServiceComponent(this);
    }

    public AttachmentsSyncServiceComponentBuilder setModule(ChimeAttachmentsSyncService.AttachmentsSyncModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public AttachmentsSyncServiceComponentBuilder setComponent(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
