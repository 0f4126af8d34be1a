/*
 * Sets the logger field of a ChimeGcmListenerService from a Logger2 provider, after running the
 * injector for its GcmListenerService supertype.
 */
package com.cytaza.chime.services;

import com.google.android.gms.gcm.GcmListenerService;
import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class GcmListenerServiceMembersInjector implements MembersInjector<ChimeGcmListenerService> {
  private final MembersInjector<GcmListenerService> gcmServiceInjector;
  private final Provider<Logger2> sessionProvider;

  /**
   * Both arguments are asserted non-null, but the check applies only when Java assertions are
   * enabled; create passes them straight through.
   */
  public GcmListenerServiceMembersInjector(MembersInjector<GcmListenerService> gcmServiceInjector, Provider<Logger2> sessionProvider) {
    assert gcmServiceInjector != null;
    this.gcmServiceInjector = gcmServiceInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(ChimeGcmListenerService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members go first so the subclass field is set last; a null instance has already
    // been rejected above.
    gcmServiceInjector.injectMembers(instance);
    instance.logger = sessionProvider.get();
  }

  public static MembersInjector<ChimeGcmListenerService> create(MembersInjector<GcmListenerService> gcmServiceInjector, Provider<Logger2> sessionProvider) {
    return new GcmListenerServiceMembersInjector(gcmServiceInjector, sessionProvider);
  }
}
