/*
 * Fills the session and logger fields of a ShareBroadcastReceiver. injectMembers null-checks the
 * instance, runs the delegate injector, then sets session and logger from one get() call on each
 * provider. create and the public constructor build the same injector.
 */
package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ShareBroadcastReceiverMembersInjector implements MembersInjector<ShareBroadcastReceiver> {
  private final MembersInjector<BroadcastReceiver> delegateInjector;

  private final Provider<MixpanelTracker> sessionProvider;

  private final Provider<Logger2> loggerProvider;

  public ShareBroadcastReceiverMembersInjector(MembersInjector<BroadcastReceiver> delegateInjector,
      Provider<MixpanelTracker> sessionProvider, Provider<Logger2> loggerProvider) {
    // These asserts only check when Java assertions are enabled. Otherwise a null provider is
    // stored and fails later, inside injectMembers.
    assert delegateInjector != null;
    this.delegateInjector = delegateInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(ShareBroadcastReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    delegateInjector.injectMembers(instance);
    // Session is fetched before logger, so if the tracker provider throws, the logger field is
    // left as it was.
    instance.session = sessionProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<ShareBroadcastReceiver> create(
      MembersInjector<BroadcastReceiver> delegateInjector,
      Provider<MixpanelTracker> sessionProvider, Provider<Logger2> loggerProvider) {
    return new ShareBroadcastReceiverMembersInjector(delegateInjector, sessionProvider, loggerProvider);
  }
}
