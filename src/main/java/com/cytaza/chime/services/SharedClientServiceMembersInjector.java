/*
 * Injects a ChimeSharedClientService by running its Service supertype injector and then setting
 * logger from a Logger2 provider.
 */
package com.cytaza.chime.services;

import android.app.Service;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SharedClientServiceMembersInjector implements MembersInjector<ChimeSharedClientService> {
  private final MembersInjector<Service> serviceInjector;
  private final Provider<Logger2> sessionProvider;

  /**
   * The asserts guard against null arguments only when Java assertions are enabled; otherwise a
   * null would surface later as a NullPointerException in injectMembers.
   */
  public SharedClientServiceMembersInjector(MembersInjector<Service> serviceInjector, Provider<Logger2> sessionProvider) {
    assert serviceInjector != null;
    this.serviceInjector = serviceInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(ChimeSharedClientService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    serviceInjector.injectMembers(instance);
    // Set after the supertype step, using whatever the provider returns on this call.
    instance.logger = sessionProvider.get();
  }

  public static MembersInjector<ChimeSharedClientService> create(MembersInjector<Service> serviceInjector, Provider<Logger2> sessionProvider) {
    return new SharedClientServiceMembersInjector(serviceInjector, sessionProvider);
  }
}
