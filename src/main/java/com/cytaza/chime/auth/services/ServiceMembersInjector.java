/*
 * Fills the authenticator field of ChimeAuthenticatorService. It first runs the supertype
 * injector, which the component supplies as a no-op. It then stores a DoubleCheckLazy around the
 * authenticator provider, so the authenticator is fetched on the first get and reused by that Lazy
 * after that.
 */
package com.cytaza.chime.auth.services;

import android.app.Service;

import dagger.MembersInjector;
import dagger.internal.DoubleCheckLazy;
import javax.inject.Provider;

public final class ServiceMembersInjector implements MembersInjector<ChimeAuthenticatorService> {
  public ServiceMembersInjector(
      MembersInjector<Service> supertypeInjector,
      Provider<ChimeAccountAuthenticator> authenticatorProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert authenticatorProvider != null;
    this.authenticatorProvider = authenticatorProvider;
  }

  @Override
  public void injectMembers(ChimeAuthenticatorService instance) {
    // This explicit check throws even when assertions are disabled, unlike the constructor's
    // asserts.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected before this class's own field, the usual order.
    supertypeInjector.injectMembers(instance);
    // Each call stores a new Lazy. Whether separate Lazies return the same authenticator depends
    // on the provider's scoping, not on this class.
    instance.authenticator = DoubleCheckLazy.create(authenticatorProvider);
  }

  private final MembersInjector<Service> supertypeInjector;
  private final Provider<ChimeAccountAuthenticator> authenticatorProvider;

  public static MembersInjector<ChimeAuthenticatorService> create(
      MembersInjector<Service> supertypeInjector,
      Provider<ChimeAccountAuthenticator> authenticatorProvider) {
    return new ServiceMembersInjector(supertypeInjector, authenticatorProvider);
  }
}
