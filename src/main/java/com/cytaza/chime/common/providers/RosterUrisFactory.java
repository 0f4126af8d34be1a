/*
 * Dagger factory that creates a new RosterUris per get() from the Context the provider gives; the
 * null check is active only when assertions are enabled.
 */
package com.cytaza.chime.common.providers;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RosterUrisFactory implements Factory<RosterUris> {
  private final Provider<Context> contextProvider;

  public RosterUrisFactory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public RosterUris get() {
    return new RosterUris(contextProvider.get());
  }

  public static Factory<RosterUris> create(Provider<Context> contextProvider) {
    return new RosterUrisFactory(contextProvider);
  }
}
