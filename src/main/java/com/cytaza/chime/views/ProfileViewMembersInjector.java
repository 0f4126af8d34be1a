/*
 * Injects a ProfileView. DaggerProfileViewComponent builds this injector through create, passing a
 * supertype injector and a tracker provider. injectMembers first runs the ScrollView injector so
 * supertype fields are filled, then assigns the view's signOutHandler from the provider. The
 * provider's get is called once per injection.
 */
package com.cytaza.chime.views;

import android.widget.ScrollView;

import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ProfileViewMembersInjector implements MembersInjector<ProfileView> {
  private final MembersInjector<ScrollView> scrollViewInjector;
  private final Provider<MixpanelTracker> sessionProvider;

  public ProfileViewMembersInjector(
      MembersInjector<ScrollView> scrollViewInjector, Provider<MixpanelTracker> sessionProvider) {
    assert scrollViewInjector != null;
    this.scrollViewInjector = scrollViewInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(ProfileView instance) {
    // Null is rejected up front, so neither step runs on a missing view.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    scrollViewInjector.injectMembers(instance);
    // This runs after the supertype step and stores the provider's value as is.
    instance.signOutHandler = sessionProvider.get();
  }

  public static MembersInjector<ProfileView> create(
      MembersInjector<ScrollView> scrollViewInjector, Provider<MixpanelTracker> sessionProvider) {
    return new ProfileViewMembersInjector(scrollViewInjector, sessionProvider);
  }
}
