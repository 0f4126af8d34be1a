/*
 * Dagger factory for SyncUtils. Each get() constructs a new SyncUtils from the Application
 * supplied by the provider, then runs the members injector on it to fill its injected fields
 * before returning it. The static create() builds the factory from the same two collaborators.
 */
package com.cytaza.chime.sync;

import android.app.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProviderFactory implements Factory<SyncUtils> {
  private final MembersInjector<SyncUtils> membersInjector;
  private final Provider<Application> applicationProvider;

  public ProviderFactory(MembersInjector<SyncUtils> membersInjector, Provider<Application> applicationProvider) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SyncUtils get() {
    SyncUtils syncUtils = new SyncUtils(applicationProvider.get());
    membersInjector.injectMembers(syncUtils);
    return syncUtils;
  }

  public static Factory<SyncUtils> create(MembersInjector<SyncUtils> membersInjector, Provider<Application> applicationProvider) {  
    return new ProviderFactory(membersInjector, applicationProvider);
  }
}
