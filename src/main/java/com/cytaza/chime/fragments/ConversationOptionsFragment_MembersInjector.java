/*
 * Keeps one superclass injector and four providers, which are set once through create or the
 * constructor, and applies them to a fragment on every injectMembers call. Each call asks every
 * provider for a value again, so the providers decide whether two fragments get the same objects
 * or new ones.
 */
package com.cytaza.chime.fragments;

import android.app.Fragment;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills a ConversationOptionsFragment: superclass members first, then participantStore from the
 * PresenceModel provider, roomStore, logger and analytics.
 */
public final class ConversationOptionsFragment_MembersInjector implements MembersInjector<ConversationOptionsFragment> {
  private final MembersInjector<Fragment> fragmentInjector;
  private final Provider<PresenceModel> participantStoreProvider;
  private final Provider<AppPreferences> roomStoreProvider;
  private final Provider<Logger2> loggerProvider;
  private final Provider<MixpanelTracker> analyticsProvider;

  public ConversationOptionsFragment_MembersInjector(
      MembersInjector<Fragment> fragmentInjector,
      Provider<PresenceModel> participantStoreProvider,
      Provider<AppPreferences> roomStoreProvider,
      Provider<Logger2> loggerProvider,
      Provider<MixpanelTracker> analyticsProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
    // stored anyway and only fails later, inside injectMembers.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert participantStoreProvider != null;
    this.participantStoreProvider = participantStoreProvider;
    assert roomStoreProvider != null;
    this.roomStoreProvider = roomStoreProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(ConversationOptionsFragment instance) {
    // A null fragment is rejected before any provider is asked, so no provider runs for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass members are set before this class's fields; if any provider below throws, the
    // fields after it keep their old values.
    fragmentInjector.injectMembers(instance);
    instance.participantStore = participantStoreProvider.get();
    instance.roomStore = roomStoreProvider.get();
    instance.logger = loggerProvider.get();
    instance.analytics = analyticsProvider.get();
  }

  public static MembersInjector<ConversationOptionsFragment> create(
      MembersInjector<Fragment> fragmentInjector,
      Provider<PresenceModel> participantStoreProvider,
      Provider<AppPreferences> roomStoreProvider,
      Provider<Logger2> loggerProvider,
      Provider<MixpanelTracker> analyticsProvider) {
    // Each call builds a new injector around the given providers.
    return new ConversationOptionsFragment_MembersInjector(
        fragmentInjector, participantStoreProvider, roomStoreProvider, loggerProvider, analyticsProvider);
  }
}
