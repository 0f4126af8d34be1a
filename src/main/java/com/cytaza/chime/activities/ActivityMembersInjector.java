/*
 * Fills the injectable fields of a ChimeActivityWithConnection. It first hands the instance to the
 * injector for ChimeActivity, then sets cleanupHelper from its provider, so the superclass fields
 * are in place before this class's own field.
 */
package com.cytaza.chime.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cytaza.chime.common.store.MixpanelTracker;

public final class ActivityMembersInjector implements MembersInjector<ChimeActivityWithConnection> {
  private final MembersInjector<ChimeActivity> supertypeInjector;
  private final Provider<MixpanelTracker> cleanupHelperProvider;

  public ActivityMembersInjector(MembersInjector<ChimeActivity> supertypeInjector,
      Provider<MixpanelTracker> cleanupHelperProvider) {
    // The assert statements check only when assertions are enabled; otherwise a null argument is
    // stored here and fails later, when injectMembers uses it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert cleanupHelperProvider != null;
    this.cleanupHelperProvider = cleanupHelperProvider;
  }

  @Override
  public void injectMembers(ChimeActivityWithConnection instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, so each activity receives whatever the provider returns
    // at that moment.
    instance.cleanupHelper = cleanupHelperProvider.get();
  }

  public static MembersInjector<ChimeActivityWithConnection> create(
      MembersInjector<ChimeActivity> supertypeInjector,
      Provider<MixpanelTracker> cleanupHelperProvider) {
    return new ActivityMembersInjector(supertypeInjector, cleanupHelperProvider);
  }
}
