/*
 * Injects the logger into an UpdateCheckBroadcastReceiver. injectMembers throws on a null
 * instance, delegates first, then sets logger from a fresh loggerProvider.get() call. create and
 * the public constructor produce the same injector.
 */
package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UpdateCheckBroadcastReceiverMembersInjector implements MembersInjector<UpdateCheckBroadcastReceiver> {
  private final MembersInjector<BroadcastReceiver> delegateInjector;

  private final Provider<Logger2> loggerProvider;

  public UpdateCheckBroadcastReceiverMembersInjector(MembersInjector<BroadcastReceiver> delegateInjector,
      Provider<Logger2> loggerProvider) {
    // These asserts only check when Java assertions are enabled. Without them a null is stored
    // here and surfaces in injectMembers.
    assert delegateInjector != null;
    this.delegateInjector = delegateInjector;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(UpdateCheckBroadcastReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    delegateInjector.injectMembers(instance);
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<UpdateCheckBroadcastReceiver> create(
      MembersInjector<BroadcastReceiver> delegateInjector, Provider<Logger2> loggerProvider) {
    return new UpdateCheckBroadcastReceiverMembersInjector(delegateInjector, loggerProvider);
  }
}
