/*
 * A Dagger members injector for PublicGroupsFragment. It first runs the RoomListFragment injector,
 * then sets chimeApi and conversationsManager from their providers, calling get() on each one once
 * per injection.
 */
package com.cytaza.chime.fragments;

import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.utils.RoomViewTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PublicGroupsFragmentMembersInjector implements MembersInjector<PublicGroupsFragment> {
  private final MembersInjector<RoomListFragment> membersInjector;
  private final Provider<ChimeService> chimeApiProvider;
  private final Provider<RoomViewTracker> conversationsManagerProvider;

  public PublicGroupsFragmentMembersInjector(
      MembersInjector<RoomListFragment> membersInjector,
      Provider<ChimeService> chimeApiProvider,
      Provider<RoomViewTracker> conversationsManagerProvider) {  
    // The asserts only apply with assertions enabled; otherwise a null provider fails later,
    // inside injectMembers.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert chimeApiProvider != null;
    this.chimeApiProvider = chimeApiProvider;
    assert conversationsManagerProvider != null;
    this.conversationsManagerProvider = conversationsManagerProvider;
  }

  @Override
  public void injectMembers(PublicGroupsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass fields are injected first, so the RoomListFragment members are set before
    // this class's own fields.
    membersInjector.injectMembers(instance);
    instance.chimeApi = chimeApiProvider.get();
    instance.conversationsManager = conversationsManagerProvider.get();
  }

  public static MembersInjector<PublicGroupsFragment> create(
      MembersInjector<RoomListFragment> membersInjector,
      Provider<ChimeService> chimeApiProvider,
      Provider<RoomViewTracker> conversationsManagerProvider) {  
      return new PublicGroupsFragmentMembersInjector(
          membersInjector, chimeApiProvider, conversationsManagerProvider);
  }
}
