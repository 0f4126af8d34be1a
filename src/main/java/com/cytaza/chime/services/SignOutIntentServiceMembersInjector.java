/*
 * Injects a ChimeSignOutIntentService: after the IntentService supertype injector runs, it fills
 * signOutHelper and logger from their two providers. SignOutIntentServiceComponent creates it
 * through create, passing a no-op supertype injector.
 */
package com.cytaza.chime.services;

import android.app.IntentService;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SignOutIntentServiceMembersInjector implements MembersInjector<ChimeSignOutIntentService> {
  private final MembersInjector<IntentService> serviceInjector;
  private final Provider<MixpanelTracker> storeProvider;
  private final Provider<Logger2> sessionProvider;

  /**
   * The assert on each argument applies only when Java assertions are enabled.
   */
  public SignOutIntentServiceMembersInjector(MembersInjector<IntentService> serviceInjector, Provider<MixpanelTracker> storeProvider, Provider<Logger2> sessionProvider) {
    assert serviceInjector != null;
    this.serviceInjector = serviceInjector;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(ChimeSignOutIntentService instance) {
    // Rejects null before touching any provider, so nothing is fetched for a missing target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    serviceInjector.injectMembers(instance);
    // Fields are filled in order, signOutHelper first; if the first provider throws, logger stays
    // as it was.
    instance.signOutHelper = storeProvider.get();
    instance.logger = sessionProvider.get();
  }

  public static MembersInjector<ChimeSignOutIntentService> create(MembersInjector<IntentService> serviceInjector, Provider<MixpanelTracker> storeProvider, Provider<Logger2> sessionProvider) {
    return new SignOutIntentServiceMembersInjector(serviceInjector, storeProvider, sessionProvider);
  }
}
