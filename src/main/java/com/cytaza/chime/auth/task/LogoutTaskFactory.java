/*
 * Builds LogoutTask instances for dependency injection through Dagger's Factory contract. Each
 * get() constructs a task with an updater from the provider and then lets the members injector
 * fill in any injected fields.
 */
package com.cytaza.chime.auth.task;

import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogoutTaskFactory implements Factory<LogoutTask> {
  private final MembersInjector<LogoutTask> taskSource;
  private final Provider<FileAttachmentConfigUpdater> sessionProvider;

  public LogoutTaskFactory(
      MembersInjector<LogoutTask> taskSource,
      Provider<FileAttachmentConfigUpdater> sessionProvider) {
    // Java asserts run only when assertions are enabled, so otherwise a null argument is not
    // rejected here.
    assert taskSource != null;
    this.taskSource = taskSource;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public LogoutTask get() {
    return newTask();
  }

  /**
   * Each task gets a fresh session from sessionProvider and is passed to taskSource.injectMembers
   * before being returned.
   */
  public LogoutTask newTask() {
    LogoutTask instance = new LogoutTask(sessionProvider.get());
    // Injection runs after construction, so injected fields are not yet set inside the
    // constructor.
    taskSource.injectMembers(instance);
    return instance;
  }

  /**
   * Static entry point that returns the factory typed as the Factory interface.
   */
  public static Factory<LogoutTask> create(
      MembersInjector<LogoutTask> taskSource,
      Provider<FileAttachmentConfigUpdater> sessionProvider) {
    return new LogoutTaskFactory(taskSource, sessionProvider);
  }
}
