/*
 * Assigns the adapter's package-private service and uploader fields after construction. The
 * superclass injector runs first, then each provider is asked for a value. This happens on every
 * injection, so each adapter gets whatever instances the providers return at that moment. A null
 * instance raises NullPointerException before any provider is called.
 */
package com.cytaza.chime.sync;

import android.content.AbstractThreadedSyncAdapter;

import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.util.UploadHelper;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AttachmentsSyncAdapterMembersInjector
    implements MembersInjector<AttachmentsSyncAdapter> {
  private final MembersInjector<AbstractThreadedSyncAdapter> superInjector;

  private final Provider<ChimeService> attachmentServiceProvider;

  private final Provider<UploadHelper> uploaderProvider;

  public AttachmentsSyncAdapterMembersInjector(
      MembersInjector<AbstractThreadedSyncAdapter> superInjector,
      Provider<ChimeService> attachmentServiceProvider,
      Provider<UploadHelper> uploaderProvider) {
    // Like the other checks in this constructor, this one runs only when assertions are enabled.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert attachmentServiceProvider != null;
    this.attachmentServiceProvider = attachmentServiceProvider;
    assert uploaderProvider != null;
    this.uploaderProvider = uploaderProvider;
  }

  public static MembersInjector<AttachmentsSyncAdapter> create(
      MembersInjector<AbstractThreadedSyncAdapter> superInjector,
      Provider<ChimeService> attachmentServiceProvider,
      Provider<UploadHelper> uploaderProvider) {
    return new AttachmentsSyncAdapterMembersInjector(
        superInjector, attachmentServiceProvider, uploaderProvider);
  }

  @Override
  public void injectMembers(AttachmentsSyncAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before this class's own fields.
    superInjector.injectMembers(instance);
    // Direct assignment works because the fields are package-private and this injector is in the
    // same package.
    instance.attachmentService = attachmentServiceProvider.get();
    instance.uploader = uploaderProvider.get();
  }
}
