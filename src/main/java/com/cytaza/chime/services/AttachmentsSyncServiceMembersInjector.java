/*
 * Fills a ChimeAttachmentsSyncService's syncAdapter from a provider after first running the
 * injector for its Service supertype; create is the factory method the component uses.
 */
package com.cytaza.chime.services;

import android.app.Service;

import com.cytaza.chime.sync.AttachmentsSyncAdapter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AttachmentsSyncServiceMembersInjector implements MembersInjector<ChimeAttachmentsSyncService> {
  private final MembersInjector<Service> serviceInjector;
  private final Provider<AttachmentsSyncAdapter> sessionProvider;

  public AttachmentsSyncServiceMembersInjector(MembersInjector<Service> serviceInjector, Provider<AttachmentsSyncAdapter> sessionProvider) {
    assert serviceInjector != null;
    this.serviceInjector = serviceInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(ChimeAttachmentsSyncService instance) {
    // Null is rejected before either injector step runs, so a missing target never reaches the
    // provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The Service-level injector runs first so supertype members are set before this class's own
    // field; the component passes a no-op here.
    serviceInjector.injectMembers(instance);
    // Each call asks the provider anew, so whether services share one adapter depends on that
    // provider.
    instance.syncAdapter = sessionProvider.get();
  }

  public static MembersInjector<ChimeAttachmentsSyncService> create(MembersInjector<Service> serviceInjector, Provider<AttachmentsSyncAdapter> sessionProvider) {
    return new AttachmentsSyncServiceMembersInjector(serviceInjector, sessionProvider);
  }
}
