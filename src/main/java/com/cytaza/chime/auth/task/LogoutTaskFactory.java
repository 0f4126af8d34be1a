package com.cytaza.chime.auth.task;

import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;

public final class LogoutTaskFactory implements a.a.b_2<LogoutTask> {
  private final a.b_2<LogoutTask> taskSource;
  private final c.a.a_2<FileAttachmentConfigUpdater> sessionProvider;

  public LogoutTaskFactory(
      a.b_2<LogoutTask> taskSource,
      c.a.a_2<FileAttachmentConfigUpdater> sessionProvider) {
    // These asserts only run when assertions are enabled; otherwise null arguments are stored as
    // given.
    assert taskSource != null;
    this.taskSource = taskSource;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public LogoutTask b() {
    return newTask();
  }

  /**
   * Each task gets a fresh session from sessionProvider and is passed to taskSource.a before being
   * returned.
   */
  public LogoutTask newTask() {
    LogoutTask instance = new LogoutTask(sessionProvider.b());
    taskSource.a(instance);
    return instance;
  }

  public static a.a.b_2<LogoutTask> create(
      a.b_2<LogoutTask> taskSource,
      c.a.a_2<FileAttachmentConfigUpdater> sessionProvider) {
    return new LogoutTaskFactory(taskSource, sessionProvider);
  }
}
