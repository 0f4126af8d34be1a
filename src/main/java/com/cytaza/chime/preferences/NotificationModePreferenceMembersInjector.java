/*
 * Copies injected dependencies into a NotificationModePreference's package-visible settings and
 * analytics fields. The parent injector runs first for the DialogPreference part, and then each
 * field is filled from its own Provider at the moment of injection.
 */
package com.cytaza.chime.preferences;

import android.preference.DialogPreference;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.utils.AppPreferences;

public final class NotificationModePreferenceMembersInjector implements MembersInjector<NotificationModePreference> {
  private final MembersInjector<DialogPreference> parentMembersInjector;

  private final Provider<AppPreferences> settingsProvider;

  private final Provider<MixpanelTracker> analyticsProvider;

  /**
   * The asserts only run when the JVM has assertions enabled. Without them, a null provider is
   * stored as is and only fails when injectMembers calls it.
   */
  public NotificationModePreferenceMembersInjector(
      MembersInjector<DialogPreference> parentMembersInjector,
      Provider<AppPreferences> settingsProvider,
      Provider<MixpanelTracker> analyticsProvider) {
    assert parentMembersInjector != null;
    this.parentMembersInjector = parentMembersInjector;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * The order is parent first, then settings, then analytics. If settingsProvider.get() throws,
   * the exception propagates and analytics is left unassigned on the instance.
   */
  @Override
  public void injectMembers(NotificationModePreference instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentMembersInjector.injectMembers(instance);
    instance.settings = settingsProvider.get();
    instance.analytics = analyticsProvider.get();
  }

  /**
   * Static factory with the same arguments as the constructor, typed as the MembersInjector
   * interface for the component to hold.
   */
  public static MembersInjector<NotificationModePreference> create(
      MembersInjector<DialogPreference> parentMembersInjector,
      Provider<AppPreferences> settingsProvider,
      Provider<MixpanelTracker> analyticsProvider) {
    return new NotificationModePreferenceMembersInjector(
        parentMembersInjector, settingsProvider, analyticsProvider);
  }
}
