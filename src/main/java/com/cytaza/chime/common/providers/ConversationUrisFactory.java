/*
 * Dagger factory that builds a new ConversationUris on each get() from the Context the provider
 * returns; the constructor's null check is active only when assertions are enabled.
 */
package com.cytaza.chime.common.providers;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConversationUrisFactory implements Factory<ConversationUris> {
  private final Provider<Context> contextProvider;

  public ConversationUrisFactory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConversationUris get() {
    return new ConversationUris(contextProvider.get());
  }

  public static Factory<ConversationUris> create(Provider<Context> contextProvider) {
    return new ConversationUrisFactory(contextProvider);
  }
}
