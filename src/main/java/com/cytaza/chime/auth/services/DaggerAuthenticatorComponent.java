/*
 * Wires the object graph for ChimeAuthenticatorService. The builder needs both an
 * AuthenticatorServiceModule and an AuthComponent before build succeeds. initialize then creates
 * providers in dependency order. The service and context come from the module, each cached by a
 * ScopedProvider. The toast handler comes from an unscoped factory. Four adapters forward to
 * AuthComponent getters and reject null. Then come the scoped authenticator factory and finally
 * the service members injector. inject only delegates to that injector, so each injected service
 * gets a Lazy backed by one shared authenticator per component.
 */
package com.cytaza.chime.auth.services;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.cytaza.chime.auth.di.AuthComponent;
import com.cytaza.chime.auth.services.ChimeAccountAuthenticator.ToastHandler;
import com.cytaza.chime.auth.services.ChimeAuthenticatorService.AuthenticatorServiceModule;
import com.cytaza.chime.auth.services.ChimeAuthenticatorService.ServiceInjector;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.injection.module.ServiceContextFactory;
import com.cytaza.chime.common.injection.module.ServiceFactory;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class DaggerAuthenticatorComponent implements ServiceInjector {
  private Provider<Service> serviceProvider;

  private Provider<Context> contextProvider;

  private Provider<ToastHandler> toastHandlerProvider;

  private Provider<SharedPreferences> preferencesProvider;

  private Provider<FileAttachmentConfigUpdater> authUtilsProvider;

  private Provider<DownloadCleaner> downloadStoreProvider;

  private Provider<Logger2> loggerProvider;

  private Provider<ChimeAccountAuthenticator> authenticatorProvider;

  private MembersInjector<ChimeAuthenticatorService> chimeAuthenticatorServiceMembersInjector;

  /**
   * Only the builder's build reaches this constructor, and build checks that both inputs are set.
   */
  private DaggerAuthenticatorComponent(AuthenticatorComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static AuthenticatorComponentBuilder builder() {
      return new AuthenticatorComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AuthenticatorComponentBuilder builder) {

    // ScopedProvider keeps the first value it gets, so the service and context are each created at
    // most once per component.
    this.serviceProvider = ScopedProvider.create(ServiceFactory.create(builder.module));

    this.contextProvider = ScopedProvider.create(ServiceContextFactory.create(builder.module));

    // This provider is unscoped, so every get makes a new ToastHandler. In practice only one is
    // made, because the authenticator that asks for it is scoped.
    this.toastHandlerProvider = ToastHandlerFactory.create(
        MembersInjectors.<ToastHandler>noOp(),
        contextProvider);

    // Each anonymous adapter copies authComponent from the builder while initialize runs. Later
    // changes to the builder do not reach an already built component.
    this.preferencesProvider = new Factory<SharedPreferences>() {
      private final AuthComponent authComponent = builder.authComponent;

      @Override
      public SharedPreferences get() {
        return provideSharedPreferences();
      }

      public SharedPreferences provideSharedPreferences() {
        // A null value fails right away with a NullPointerException, rather than passing null into
        // the authenticator constructor.
        SharedPreferences object = authComponent.getSharedPreferences2();
        if (object == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return object;
      }
    };

    this.authUtilsProvider = new Factory<FileAttachmentConfigUpdater>() {
      private final AuthComponent authComponent = builder.authComponent;

      @Override
      public FileAttachmentConfigUpdater get() {
        return provideFileAttachmentConfigUpdater();
      }

      public FileAttachmentConfigUpdater provideFileAttachmentConfigUpdater() {
        // This uses the same null check as the preferences adapter, here for the value given to
        // the authenticator as authUtils.
        FileAttachmentConfigUpdater object = authComponent.getLoadingNotifier();
        if (object == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return object;
      }
    };

    this.downloadStoreProvider = new Factory<DownloadCleaner>() {
      private final AuthComponent authComponent = builder.authComponent;

      @Override
      public DownloadCleaner get() {
        return provideDownloadCleaner();
      }

      public DownloadCleaner provideDownloadCleaner() {
        // A null value from the AuthComponent getter stops construction here with a
        // NullPointerException.
        DownloadCleaner object = authComponent.getNetworkClient();
        if (object == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return object;
      }
    };

    this.loggerProvider = new Factory<Logger2>() {
      private final AuthComponent authComponent = builder.authComponent;

      @Override
      public Logger2 get() {
        return provideLogger();
      }

      public Logger2 provideLogger() {
        // This is the last AuthComponent adapter and follows the same null check pattern.
        Logger2 object = authComponent.getAccountStore();
        if (object == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return object;
      }
    };

    // Wrapping the factory in a ScopedProvider makes the authenticator a single instance per
    // component. The no-op injector reflects that the authenticator has no injected fields.
    this.authenticatorProvider = ScopedProvider.create(AccountAuthenticatorFactory.create(
        MembersInjectors.<ChimeAccountAuthenticator>noOp(),
        contextProvider,
        toastHandlerProvider,
        preferencesProvider,
        authUtilsProvider,
        downloadStoreProvider,
        loggerProvider));

    // This must come after authenticatorProvider is assigned, because the injector captures the
    // provider reference when it is created. Moving it earlier would capture null, and the
    // service's Lazy would fail on first get.
    this.chimeAuthenticatorServiceMembersInjector = ServiceMembersInjector.create(
        MembersInjectors.<Service>noOp(),
        authenticatorProvider);
  }

  @Override
  public void inject(ChimeAuthenticatorService service) {
    chimeAuthenticatorServiceMembersInjector.injectMembers(service);
  }

  public static final class AuthenticatorComponentBuilder {
    private AuthenticatorServiceModule module;

    private AuthComponent authComponent;

    private AuthenticatorComponentBuilder() {
    }

    /**
     * Both setters must be called before build: a missing one throws IllegalStateException here,
     * and a null argument to a setter throws NullPointerException straight away.
     */
    public ServiceInjector build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (authComponent == null) {
        throw new IllegalStateException("chimeAuthComponent must be set");
      }
      return new DaggerAuthenticatorComponent(this);
    }

    public AuthenticatorComponentBuilder setModule(AuthenticatorServiceModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public AuthenticatorComponentBuilder setChimeAuthComponent(AuthComponent authComponent) {
      if (authComponent == null) {
        throw new NullPointerException("chimeAuthComponent");
      }
      this.authComponent = authComponent;
      return this;
    }
  }
}
