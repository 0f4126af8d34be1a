/*
 * Assigns a receiver's injected fields from providers. injectMembers rejects null and lets the
 * parent injector handle inherited members first. It then sets preferences and logger by calling
 * each provider's get.
 */
package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AsyncErrorBroadcastReceiverMembersInjector implements MembersInjector<AsyncErrorBroadcastReceiver> {
  private final MembersInjector<BroadcastReceiver> parentInjector;
  private final Provider<AppPreferences> preferences;
  private final Provider<Logger2> logger;

  public AsyncErrorBroadcastReceiverMembersInjector(MembersInjector<BroadcastReceiver> parentInjector,
      Provider<AppPreferences> preferences, Provider<Logger2> logger) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert preferences != null;
    this.preferences = preferences;
    assert logger != null;
    this.logger = logger;
  }

  @Override
  public void injectMembers(AsyncErrorBroadcastReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent members are injected first, so this class's own fields are set last.
    parentInjector.injectMembers(instance);
    // The fields are package-private, so this same-package class can assign them directly; each
    // provider is asked for a value on every call.
    instance.preferences = preferences.get();
    instance.logger = logger.get();
  }

  public static MembersInjector<AsyncErrorBroadcastReceiver> create(MembersInjector<BroadcastReceiver> parentInjector,
      Provider<AppPreferences> preferences, Provider<Logger2> logger) {
    return new AsyncErrorBroadcastReceiverMembersInjector(parentInjector, preferences, logger);
  }
}
