/*
 * Dagger factory that builds a DownloadMonitorTask. Each get() takes one value from each of the
 * five constructor providers, constructs the task, runs the members injector on it and returns it,
 * so every call yields a new task. That suits AsyncTask, whose instances can execute only once.
 * The static create() builds the factory from the same six collaborators.
 */
package com.cytaza.chime.sync;

import android.app.DownloadManager;
import android.content.ContentResolver;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadMonitorTaskFactory implements Factory<DownloadMonitorTask> {
  private final MembersInjector<DownloadMonitorTask> membersInjector;
  private final Provider<ContentResolver> contentResolverProvider;
  private final Provider<DownloadManager> downloadManagerProvider;
  private final Provider<AttachmentUris> downloadUrisProvider;
  private final Provider<ConversationUris> roomUrisProvider;
  private final Provider<Logger2> loggerProvider;

  public DownloadMonitorTaskFactory(MembersInjector<DownloadMonitorTask> membersInjector, Provider<ContentResolver> contentResolverProvider, Provider<DownloadManager> downloadManagerProvider, Provider<AttachmentUris> downloadUrisProvider, Provider<ConversationUris> roomUrisProvider, Provider<Logger2> loggerProvider) {  
    // These Java asserts are checked only when assertions are enabled; otherwise a null provider
    // is stored here and fails only when get() is called.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contentResolverProvider != null;
    this.contentResolverProvider = contentResolverProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert downloadUrisProvider != null;
    this.downloadUrisProvider = downloadUrisProvider;
    assert roomUrisProvider != null;
    this.roomUrisProvider = roomUrisProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public DownloadMonitorTask get() {
    DownloadMonitorTask downloadMonitorTask = new DownloadMonitorTask(contentResolverProvider.get(), downloadManagerProvider.get(), downloadUrisProvider.get(), roomUrisProvider.get(), loggerProvider.get());
    // Member injection runs after the constructor has set every final field, so injected members
    // are added to a fully built task.
    membersInjector.injectMembers(downloadMonitorTask);
    return downloadMonitorTask;
  }

  /**
   * Static entry point that takes the same arguments in the same order as the constructor.
   */
  public static Factory<DownloadMonitorTask> create(MembersInjector<DownloadMonitorTask> membersInjector, Provider<ContentResolver> contentResolverProvider, Provider<DownloadManager> downloadManagerProvider, Provider<AttachmentUris> downloadUrisProvider, Provider<ConversationUris> roomUrisProvider, Provider<Logger2> loggerProvider) {  
    return new DownloadMonitorTaskFactory(membersInjector, contentResolverProvider, downloadManagerProvider, downloadUrisProvider, roomUrisProvider, loggerProvider);
  }
}
