package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

/**
 * Fills the session and logger fields of a ShareBroadcastReceiver. onReceive and trackShare use
 * both of them right after injection.
 */
public final class ShareBroadcastReceiverMembersInjector implements a.b_2<ShareBroadcastReceiver> {
  private final a.b_2<BroadcastReceiver> delegateInjector;

  private final c.a.a_2<MixpanelTracker> sessionProvider;

  private final c.a.a_2<Logger2> loggerProvider;

  public ShareBroadcastReceiverMembersInjector(a.b_2<BroadcastReceiver> delegateInjector,
      c.a.a_2<MixpanelTracker> sessionProvider, c.a.a_2<Logger2> loggerProvider) {
    // These null checks only run when JVM assertions are enabled.
    assert delegateInjector != null;
    this.delegateInjector = delegateInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void a(ShareBroadcastReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    delegateInjector.a(instance);
    instance.session = sessionProvider.b();
    instance.logger = loggerProvider.b();
  }

  public static a.b_2<ShareBroadcastReceiver> create(
      a.b_2<BroadcastReceiver> delegateInjector,
      c.a.a_2<MixpanelTracker> sessionProvider, c.a.a_2<Logger2> loggerProvider) {
    return new ShareBroadcastReceiverMembersInjector(delegateInjector, sessionProvider, loggerProvider);
  }
}
