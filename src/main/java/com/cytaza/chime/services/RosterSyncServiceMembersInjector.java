/*
 * Fills the syncAdapter field of a ChimeRosterSyncService with an adapter from its provider, after
 * first running the Service supertype injector.
 */
package com.cytaza.chime.services;

import android.app.Service;

import com.cytaza.chime.sync.RosterSyncAdapter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class RosterSyncServiceMembersInjector implements MembersInjector<ChimeRosterSyncService> {
  private final MembersInjector<Service> serviceInjector;
  private final Provider<RosterSyncAdapter> storeProvider;

  public RosterSyncServiceMembersInjector(MembersInjector<Service> serviceInjector, Provider<RosterSyncAdapter> storeProvider) {
    assert serviceInjector != null;
    this.serviceInjector = serviceInjector;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public void injectMembers(ChimeRosterSyncService instance) {
    // A null target fails at once, before either injector step runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    serviceInjector.injectMembers(instance);
    // The provider is asked on every call, so each injected service gets whatever instance it
    // returns at that moment.
    instance.syncAdapter = storeProvider.get();
  }

  public static MembersInjector<ChimeRosterSyncService> create(MembersInjector<Service> serviceInjector, Provider<RosterSyncAdapter> storeProvider) {
    return new RosterSyncServiceMembersInjector(serviceInjector, storeProvider);
  }
}
