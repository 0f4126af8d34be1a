/*
 * Fills the injectable fields of a ConversationActivity, one level below
 * ChimeActivityWithConnection in the same pattern. The ChimeActivityWithConnection injector runs
 * first, then intentHandler and lifecycleHandler are set from their providers. Each injectMembers
 * call asks both providers anew.
 */
package com.cytaza.chime.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.utils.RoomViewTracker;

public final class ConversationActivityMembersInjector implements
    MembersInjector<ConversationActivity> {
  private final MembersInjector<ChimeActivityWithConnection> supertypeInjector;
  private final Provider<RoomViewTracker> intentHandlerProvider;
  private final Provider<PresenceModel> lifecycleHandlerProvider;

  public ConversationActivityMembersInjector(
      MembersInjector<ChimeActivityWithConnection> supertypeInjector,
      Provider<RoomViewTracker> intentHandlerProvider,
      Provider<PresenceModel> lifecycleHandlerProvider) {
    // These asserts guard only when assertions are enabled; without them a null provider surfaces
    // as an exception on the first injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert intentHandlerProvider != null;
    this.intentHandlerProvider = intentHandlerProvider;
    assert lifecycleHandlerProvider != null;
    this.lifecycleHandlerProvider = lifecycleHandlerProvider;
  }

  @Override
  public void injectMembers(ConversationActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Delegating first means fields declared on ChimeActivityWithConnection and its ancestors are
    // filled before the two ConversationActivity fields, the same order the other injectors use.
    supertypeInjector.injectMembers(instance);
    instance.intentHandler = intentHandlerProvider.get();
    instance.lifecycleHandler = lifecycleHandlerProvider.get();
  }

  public static MembersInjector<ConversationActivity> create(
      MembersInjector<ChimeActivityWithConnection> supertypeInjector,
      Provider<RoomViewTracker> intentHandlerProvider,
      Provider<PresenceModel> lifecycleHandlerProvider) {
    return new ConversationActivityMembersInjector(supertypeInjector, intentHandlerProvider,
        lifecycleHandlerProvider);
  }
}
