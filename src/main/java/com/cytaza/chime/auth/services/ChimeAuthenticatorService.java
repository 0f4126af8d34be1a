/*
 * Exposes the account authenticator to the system through binding. On each bind, the service
 * injects itself from a component that it builds once and caches. It then returns the binder of
 * the lazily created authenticator.
 */
package com.cytaza.chime.auth.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cytaza.chime.auth.di.AuthComponent;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.store.ComponentUtils;

import dagger.Lazy;

public class ChimeAuthenticatorService extends Service {
  private ServiceInjector component;

  Lazy<ChimeAccountAuthenticator> authenticator;

  @Override
  public IBinder onBind(Intent intent) {
    // Injection runs on every bind and replaces the Lazy field each time. Because the component's
    // authenticator provider is scoped, every bind still returns the same authenticator's binder.
    getComponent().inject(this);
    return authenticator.get().getIBinder();
  }

  private ServiceInjector getComponent() {
    // The component is built on first use and kept for the life of the service, so the scoped
    // providers inside it keep their instances across binds.
    if (component == null) {
      component = DaggerAuthenticatorComponent.builder()
          .setChimeAuthComponent(ComponentUtils.getComponent(getApplication(), AuthComponent.class))
          .setModule(new AuthenticatorServiceModule())
          .build();
    }
    return component;
  }

  public interface ServiceInjector {
    void inject(ChimeAuthenticatorService authenticatorService);
  }

  /**
   * This is an inner class, not a static nested one, so its constructor can pass the enclosing
   * service to ServiceModule.
   */
  public class AuthenticatorServiceModule extends ServiceModule {
    public AuthenticatorServiceModule() {
      super(ChimeAuthenticatorService.this);
    }
  }
}
