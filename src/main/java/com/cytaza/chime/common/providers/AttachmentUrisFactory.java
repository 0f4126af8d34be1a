/*
 * Dagger factory that creates a new AttachmentUris on every get(), using whatever Context the
 * provider supplies at that moment; the null check is active only when assertions are enabled.
 */
package com.cytaza.chime.common.providers;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AttachmentUrisFactory implements Factory<AttachmentUris> {
  private final Provider<Context> contextProvider;

  public AttachmentUrisFactory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AttachmentUris get() {
    return new AttachmentUris(contextProvider.get());
  }

  public static Factory<AttachmentUris> create(Provider<Context> contextProvider) {
    return new AttachmentUrisFactory(contextProvider);
  }
}
