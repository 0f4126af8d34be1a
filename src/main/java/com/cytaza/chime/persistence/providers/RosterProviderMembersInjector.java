/*
 * Injects a ChimeRosterContentProvider in two steps. It first applies the ContentProvider
 * supertype injector, then assigns the logger field from the supplied Logger2 provider.
 * DaggerRosterComponent creates it through create, passing a no-op supertype injector.
 */
package com.cytaza.chime.persistence.providers;

import android.content.ContentProvider;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class RosterProviderMembersInjector implements MembersInjector<ChimeRosterContentProvider> {
  private final MembersInjector<ContentProvider> memberInjector;
  private final Provider<com.cytaza.chime.common.log.Logger2> loggerProvider;

  public RosterProviderMembersInjector(MembersInjector<ContentProvider> memberInjector, Provider<Logger2> loggerProvider) {
    assert memberInjector != null;
    this.memberInjector = memberInjector;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(ChimeRosterContentProvider instance) {
    // Throws before any injection when the instance is null.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    memberInjector.injectMembers(instance);
    // The logger is obtained from the provider on every call rather than cached here.
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<ChimeRosterContentProvider> create(MembersInjector<ContentProvider> memberInjector, Provider<Logger2> loggerProvider) {
      return new RosterProviderMembersInjector(memberInjector, loggerProvider);
  }
}
