package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;

import com.cytaza.chime.common.log.Logger2;

/**
 * Fills the logger field of a SingleLogOutReceiver after the delegate injector has run.
 */
public final class SingleLogOutReceiverMembersInjector implements a.b_2<SingleLogOutReceiver> {
  private final a.b_2<BroadcastReceiver> delegateInjector;

  private final c.a.a_2<Logger2> loggerProvider;

  public SingleLogOutReceiverMembersInjector(a.b_2<BroadcastReceiver> delegateInjector,
      c.a.a_2<Logger2> loggerProvider) {
    // These null checks only run when JVM assertions are enabled.
    assert delegateInjector != null;
    this.delegateInjector = delegateInjector;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void a(SingleLogOutReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    delegateInjector.a(instance);
    instance.logger = loggerProvider.b();
  }

  public static a.b_2<SingleLogOutReceiver> create(
      a.b_2<BroadcastReceiver> delegateInjector, c.a.a_2<Logger2> loggerProvider) {
    return new SingleLogOutReceiverMembersInjector(delegateInjector, loggerProvider);
  }
}
