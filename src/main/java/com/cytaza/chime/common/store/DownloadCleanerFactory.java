package com.cytaza.chime.common.store;

import android.app.DownloadManager;
import android.content.ContentResolver;

import com.cytaza.chime.common.providers.AttachmentUris;

/**
 * Each create() builds a new DownloadCleaner from whatever the three providers return at that
 * call.
 */
public final class DownloadCleanerFactory implements a.a.b_2 {
  private final c.a.a_2<AttachmentUris> storageProvider;
  private final c.a.a_2<ContentResolver> resolverProvider;
  private final c.a.a_2<DownloadManager> managerProvider;

  @Override public Object b() {
    return create();
  }

  public DownloadCleanerFactory(
      c.a.a_2<AttachmentUris> storageProvider,
      c.a.a_2<ContentResolver> resolverProvider,
      c.a.a_2<DownloadManager> managerProvider) {
    // These null checks run only when assertions are enabled; otherwise a null provider fails
    // later, in create().
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert resolverProvider != null;
    this.resolverProvider = resolverProvider;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  public DownloadCleaner create() {
    return new DownloadCleaner(
        storageProvider.b(),
        resolverProvider.b(),
        managerProvider.b());
  }

  /**
   * Returns the factory itself as the provider.
   */
  public static a.a.b_2<DownloadCleaner> create(
      c.a.a_2<AttachmentUris> storageProvider,
      c.a.a_2<ContentResolver> resolverProvider,
      c.a.a_2<DownloadManager> managerProvider) {
    return new DownloadCleanerFactory(storageProvider, resolverProvider, managerProvider);
  }
}
