/*
 * Dependency-injection factory for DownloadCleaner: each get() or create() asks the three
 * providers for their current values and builds a new cleaner, with no caching. The static create
 * wraps the given providers in a new factory instance.
 */
package com.cytaza.chime.common.store;

import android.app.DownloadManager;
import android.content.ContentResolver;

import com.cytaza.chime.common.providers.AttachmentUris;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadCleanerFactory implements Factory {
  private final Provider<AttachmentUris> storageProvider;
  private final Provider<ContentResolver> resolverProvider;
  private final Provider<DownloadManager> managerProvider;

  @Override public Object get() {
    return create();
  }

  public DownloadCleanerFactory(
      Provider<AttachmentUris> storageProvider,
      Provider<ContentResolver> resolverProvider,
      Provider<DownloadManager> managerProvider) {
    // These null checks take effect only when Java assertions are enabled.
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert resolverProvider != null;
    this.resolverProvider = resolverProvider;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  /**
   * The providers are read here rather than in the constructor, so each cleaner gets what the
   * providers supply at the moment it is built.
   */
  public DownloadCleaner create() {
    return new DownloadCleaner(
        storageProvider.get(),
        resolverProvider.get(),
        managerProvider.get());
  }

  public static Factory<DownloadCleaner> create(
      Provider<AttachmentUris> storageProvider,
      Provider<ContentResolver> resolverProvider,
      Provider<DownloadManager> managerProvider) {
    return new DownloadCleanerFactory(storageProvider, resolverProvider, managerProvider);
  }
}
