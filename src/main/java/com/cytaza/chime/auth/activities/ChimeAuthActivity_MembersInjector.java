/*
 * Fills ChimeAuthActivity's injected fields: first whatever the superclass injector sets, then
 * sessionManager, logger and credentialObserver from their providers. The order matters because
 * the CredentialObserver constructor reads sessionManager from its activity. When that activity is
 * the one being injected, sessionManager must already be assigned. A null instance throws
 * NullPointerException, and null providers are caught only by asserts.
 */
package com.cytaza.chime.auth.activities;

import android.accounts.AccountAuthenticatorActivity;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChimeAuthActivity_MembersInjector implements MembersInjector<ChimeAuthActivity> {
  private final MembersInjector<AccountAuthenticatorActivity> superMembersInjector;
  private final Provider<MixpanelTracker> sessionManagerProvider;
  private final Provider<Logger2> loggerProvider;
  private final Provider<ChimeAuthActivity.CredentialObserver> credentialObserverProvider;

  public ChimeAuthActivity_MembersInjector(
      MembersInjector<AccountAuthenticatorActivity> superMembersInjector,
      Provider<MixpanelTracker> sessionManagerProvider,
      Provider<Logger2> loggerProvider,
      Provider<ChimeAuthActivity.CredentialObserver> credentialObserverProvider) {
    assert superMembersInjector != null;
    this.superMembersInjector = superMembersInjector;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert credentialObserverProvider != null;
    this.credentialObserverProvider = credentialObserverProvider;
  }

  @Override
  public void injectMembers(ChimeAuthActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before this class's own fields.
    superMembersInjector.injectMembers(instance);
    instance.sessionManager = sessionManagerProvider.get();
    instance.logger = loggerProvider.get();
    // This comes last, so the observer built here sees the sessionManager assigned two lines
    // above.
    instance.credentialObserver = credentialObserverProvider.get();
  }

  /**
   * A static counterpart to the constructor with the same four arguments.
   */
  public static MembersInjector<ChimeAuthActivity> create(
      MembersInjector<AccountAuthenticatorActivity> superMembersInjector,
      Provider<MixpanelTracker> sessionManagerProvider,
      Provider<Logger2> loggerProvider,
      Provider<ChimeAuthActivity.CredentialObserver> credentialObserverProvider) {
    return new ChimeAuthActivity_MembersInjector(superMembersInjector, sessionManagerProvider, loggerProvider,
        credentialObserverProvider);
  }
}
