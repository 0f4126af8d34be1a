/*
 * Fills the injectable fields of a ConversationContentFragment from a fixed set of Dagger
 * providers. The constructor, or the static create factory, captures one superclass injector and
 * twelve providers. injectMembers then runs the Fragment injector first and afterwards assigns the
 * fragment's own fields. Seven fields receive an object fetched at injection time. The other five
 * receive a provider or lazy wrapper, so their objects are resolved when the fragment reads them.
 * The injector holds nothing besides the captured providers, so one instance can inject many
 * fragments.
 */
package com.cytaza.chime.fragments;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ContentResolver;
import android.webkit.MimeTypeMap;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.sync.DownloadInitiatorTask;
import com.cytaza.chime.sync.DownloadMonitorTask;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.AttachmentHelper;
import com.cytaza.chime.utils.RoomViewTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AttachmentFragment_MembersInjector
    implements MembersInjector<ConversationContentFragment> {
  private final MembersInjector<Fragment> fragmentInjector;
  private final Provider<AppPreferences> settingsProvider;
  private final Provider<Logger2> loggerProvider;
  private final Provider<SyncUtils> rosterProvider;
  private final Provider<MimeTypeMap> mimeTypeProvider;
  private final Provider<DownloadMonitorTask> roomSyncTaskProvider;
  private final Provider<DownloadManager> downloadManagerProvider;
  private final Provider<DownloadInitiatorTask> downloadTaskProvider;
  private final Provider<AttachmentHelper> attachmentCopierProvider;
  private final Provider<PresenceCache> presenceStoreProvider;
  private final Provider<ContentResolver> contentResolverProvider;
  private final Provider<RoomViewTracker> autoCompleteTrackerProvider;
  private final Provider<MixpanelTracker> analyticsProvider;

  public AttachmentFragment_MembersInjector(
      MembersInjector<Fragment> fragmentInjector,
      Provider<AppPreferences> settingsProvider,
      Provider<Logger2> loggerProvider,
      Provider<SyncUtils> rosterProvider,
      Provider<MimeTypeMap> mimeTypeProvider,
      Provider<DownloadMonitorTask> roomSyncTaskProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<DownloadInitiatorTask> downloadTaskProvider,
      Provider<AttachmentHelper> attachmentCopierProvider,
      Provider<PresenceCache> presenceStoreProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<RoomViewTracker> autoCompleteTrackerProvider,
      Provider<MixpanelTracker> analyticsProvider) {
    // These assert checks run only when the JVM has assertions enabled. Without them a null
    // argument is stored as is and fails later, with a NullPointerException inside injectMembers.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert rosterProvider != null;
    this.rosterProvider = rosterProvider;
    assert mimeTypeProvider != null;
    this.mimeTypeProvider = mimeTypeProvider;
    assert roomSyncTaskProvider != null;
    this.roomSyncTaskProvider = roomSyncTaskProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert downloadTaskProvider != null;
    this.downloadTaskProvider = downloadTaskProvider;
    assert attachmentCopierProvider != null;
    this.attachmentCopierProvider = attachmentCopierProvider;
    assert presenceStoreProvider != null;
    this.presenceStoreProvider = presenceStoreProvider;
    assert contentResolverProvider != null;
    this.contentResolverProvider = contentResolverProvider;
    assert autoCompleteTrackerProvider != null;
    this.autoCompleteTrackerProvider = autoCompleteTrackerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(ConversationContentFragment instance) {
    // A null fragment is rejected before any field is touched, so a failed call leaves nothing
    // half-injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass injector runs before the fragment's own fields are assigned, so members
    // declared higher in the hierarchy are filled first.
    fragmentInjector.injectMembers(instance);
    // get() is called once per injectMembers call. Each injected fragment therefore holds whatever
    // its provider returns at that moment.
    instance.settings = settingsProvider.get();
    instance.logger = loggerProvider.get();
    instance.roster = rosterProvider.get();
    // These five members receive a provider rather than an instance, so their objects are obtained
    // when the fragment asks. mimeTypeProvider, downloadManagerProvider and
    // attachmentCopierProvider go through DoubleCheckLazy.create first. roomSyncTaskProvider and
    // downloadTaskProvider are stored unchanged.
    instance.mimeTypeProvider = dagger.internal.DoubleCheckLazy.create(mimeTypeProvider);
    // A raw provider goes back to its source on every get() the fragment makes. The
    // DoubleCheckLazy wrappers on the neighbouring lines instead fetch once, on the first get(),
    // and return that same object afterwards.
    instance.roomSyncTaskProvider = roomSyncTaskProvider;
    instance.downloadManagerProvider = dagger.internal.DoubleCheckLazy.create(downloadManagerProvider);
    instance.downloadTaskProvider = downloadTaskProvider;
    instance.attachmentCopierProvider = dagger.internal.DoubleCheckLazy.create(attachmentCopierProvider);
    instance.presenceStore = presenceStoreProvider.get();
    instance.contentResolver = contentResolverProvider.get();
    instance.autoCompleteTracker = autoCompleteTrackerProvider.get();
    instance.analytics = analyticsProvider.get();
  }

  /**
   * Arguments are matched to fields purely by position, in the same order as the constructor.
   * Callers must keep that order, even where two parameters would accept the same value.
   */
  public static MembersInjector<ConversationContentFragment> create(
      MembersInjector<Fragment> fragmentInjector,
      Provider<AppPreferences> settingsProvider,
      Provider<Logger2> loggerProvider,
      Provider<SyncUtils> rosterProvider,
      Provider<MimeTypeMap> mimeTypeProvider,
      Provider<DownloadMonitorTask> roomSyncTaskProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<DownloadInitiatorTask> downloadTaskProvider,
      Provider<AttachmentHelper> attachmentCopierProvider,
      Provider<PresenceCache> presenceStoreProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<RoomViewTracker> autoCompleteTrackerProvider,
      Provider<MixpanelTracker> analyticsProvider) {
    return new AttachmentFragment_MembersInjector(
        fragmentInjector,
        settingsProvider,
        loggerProvider,
        rosterProvider,
        mimeTypeProvider,
        roomSyncTaskProvider,
        downloadManagerProvider,
        downloadTaskProvider,
        attachmentCopierProvider,
        presenceStoreProvider,
        contentResolverProvider,
        autoCompleteTrackerProvider,
        analyticsProvider);
  }
}
