/*
 * Creates sync adapters for dependency injection. Each get builds a new adapter from the provided
 * Service, then runs the members injector to assign its service and uploader fields before
 * returning it. The null checks in the constructor run only when Java assertions are enabled.
 */
package com.cytaza.chime.sync;

import android.app.Service;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AttachmentsSyncAdapterFactory implements Factory<AttachmentsSyncAdapter> {
  private final MembersInjector<AttachmentsSyncAdapter> membersInjector;

  private final Provider<Service> serviceProvider;

  public AttachmentsSyncAdapterFactory(
      MembersInjector<AttachmentsSyncAdapter> membersInjector, Provider<Service> serviceProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AttachmentsSyncAdapter get() {
    return createAdapter();
  }

  public AttachmentsSyncAdapter createAdapter() {
    // Construction must come first because the injector assigns fields on an existing instance.
    AttachmentsSyncAdapter instance = new AttachmentsSyncAdapter(serviceProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * Static entry point that returns the factory typed as its interface.
   */
  public static Factory<AttachmentsSyncAdapter> create(
      MembersInjector<AttachmentsSyncAdapter> membersInjector, Provider<Service> serviceProvider) {
    return new AttachmentsSyncAdapterFactory(membersInjector, serviceProvider);
  }
}
