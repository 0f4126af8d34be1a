/*
 * Fills a BootstrapActivity's injected fields from Dagger providers. injectMembers rejects a null
 * instance and runs the AppCompatActivity injector first. It then sets sessionManager from the
 * AppPreferences provider, eventBus from the MixpanelTracker provider and logger from the Logger2
 * provider. create is a static shortcut to the constructor.
 */
package com.cytaza.chime.activities;

import android.support.v7.app.AppCompatActivity;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BootstrapActivity_MembersInjector implements MembersInjector<BootstrapActivity> {
  private final MembersInjector<AppCompatActivity> supportActivityInjector;
  private final Provider<AppPreferences> utilsProviderField;
  private final Provider<MixpanelTracker> userProviderField;
  private final Provider<Logger2> preferencesProviderField;

  public BootstrapActivity_MembersInjector(
      MembersInjector<AppCompatActivity> supportActivityInjector,
      Provider<AppPreferences> utilsProviderField,
      Provider<MixpanelTracker> userProviderField,
      Provider<Logger2> preferencesProviderField) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later, in injectMembers.
    assert supportActivityInjector != null;
    this.supportActivityInjector = supportActivityInjector;
    assert utilsProviderField != null;
    this.utilsProviderField = utilsProviderField;
    assert userProviderField != null;
    this.userProviderField = userProviderField;
    assert preferencesProviderField != null;
    this.preferencesProviderField = preferencesProviderField;
  }

  @Override
  public void injectMembers(BootstrapActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector runs before the three fields are set, so any members it fills are
    // already in place when they are assigned.
    supportActivityInjector.injectMembers(instance);
    // Each injection calls get() again, so whether instances are shared between activities depends
    // entirely on the providers passed in.
    instance.sessionManager = utilsProviderField.get();
    instance.eventBus = userProviderField.get();
    instance.logger = preferencesProviderField.get();
  }

  public static MembersInjector<BootstrapActivity> create(
      MembersInjector<AppCompatActivity> supportActivityInjector,
      Provider<AppPreferences> utilsProviderField,
      Provider<MixpanelTracker> userProviderField,
      Provider<Logger2> preferencesProviderField) {
    return new BootstrapActivity_MembersInjector(supportActivityInjector, utilsProviderField, userProviderField, preferencesProviderField);
  }
}
