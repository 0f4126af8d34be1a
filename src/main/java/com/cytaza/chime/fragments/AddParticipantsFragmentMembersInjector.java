/*
 * A Dagger members injector that fills the injectable fields of an AddParticipantsFragment. It
 * first runs the injector given for the ListFragment superclass. It then sets the activity, the
 * app preferences, the analytics tracker and the logger, calling get() on each provider once per
 * injection.
 */
package com.cytaza.chime.fragments;

import android.app.Activity;
import android.app.ListFragment;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddParticipantsFragmentMembersInjector implements MembersInjector<AddParticipantsFragment> {
  private final MembersInjector<ListFragment> membersInjector;
  private final Provider<Activity> activityProvider;
  private final Provider<AppPreferences> appPreferencesProvider;
  private final Provider<MixpanelTracker> mixpanelTrackerProvider;
  private final Provider<Logger2> loggerProvider;

  public AddParticipantsFragmentMembersInjector(
      MembersInjector<ListFragment> membersInjector,
      Provider<Activity> activityProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<MixpanelTracker> mixpanelTrackerProvider,
      Provider<Logger2> loggerProvider) {  
    // These asserts only run when the JVM has assertions enabled. Otherwise a null provider is
    // stored and fails with a NullPointerException only when injectMembers calls it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
    assert mixpanelTrackerProvider != null;
    this.mixpanelTrackerProvider = mixpanelTrackerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(AddParticipantsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own fields, so everything the
    // ListFragment injector sets is already in place.
    membersInjector.injectMembers(instance);
    instance.activity = activityProvider.get();
    instance.appPreferences = appPreferencesProvider.get();
    instance.analytics = mixpanelTrackerProvider.get();
    instance.logger = loggerProvider.get();
  }

  /**
   * A static factory that only forwards to the constructor, so the arguments must be passed in the
   * constructor's order.
   */
  public static MembersInjector<AddParticipantsFragment> create(
      MembersInjector<ListFragment> membersInjector,
      Provider<Activity> activityProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<MixpanelTracker> mixpanelTrackerProvider,
      Provider<Logger2> loggerProvider) {  
      return new AddParticipantsFragmentMembersInjector(
          membersInjector, activityProvider, appPreferencesProvider, mixpanelTrackerProvider, loggerProvider);
  }
}
