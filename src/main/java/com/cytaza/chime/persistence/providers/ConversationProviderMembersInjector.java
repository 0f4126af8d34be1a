/*
 * Injects a ChimeConversationContentProvider in two steps. It first runs the injector for the
 * ContentProvider supertype, then sets the provider's logger field from a Logger2 provider.
 * DaggerConversationComponent builds it through create with a no-op supertype injector.
 */
package com.cytaza.chime.persistence.providers;

import android.content.ContentProvider;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ConversationProviderMembersInjector implements MembersInjector<ChimeConversationContentProvider> {
  private final MembersInjector<ContentProvider> memberInjector;
  private final Provider<com.cytaza.chime.common.log.Logger2> loggerProvider;

  public ConversationProviderMembersInjector(MembersInjector<ContentProvider> memberInjector, Provider<Logger2> loggerProvider) {
    assert memberInjector != null;
    this.memberInjector = memberInjector;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(ChimeConversationContentProvider instance) {
    // A null instance is rejected before either injection step runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    memberInjector.injectMembers(instance);
    // get is called on each injection, so each injected instance receives whatever loggerProvider
    // returns at that moment.
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<ChimeConversationContentProvider> create(MembersInjector<ContentProvider> memberInjector, Provider<Logger2> loggerProvider) {
      return new ConversationProviderMembersInjector(memberInjector, loggerProvider);
  }
}
