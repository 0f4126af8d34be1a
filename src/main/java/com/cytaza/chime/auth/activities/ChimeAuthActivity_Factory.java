/*
 * Dagger factory that builds a new CredentialObserver on each get(). The activity and logger are
 * taken from their providers at that moment, while the LogoutTask provider itself is passed in, so
 * tasks are resolved later inside the observer. The asserts reject null providers only when Java
 * assertions are enabled.
 */
package com.cytaza.chime.auth.activities;

import android.app.Activity;

import com.cytaza.chime.auth.task.LogoutTask;
import com.cytaza.chime.common.log.Logger2;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChimeAuthActivity_Factory implements Factory<ChimeAuthActivity.CredentialObserver> {
  private final Provider<Activity> activityProvider;
  private final Provider<LogoutTask> logoutTaskProvider;
  private final Provider<Logger2> loggerProvider;

  public ChimeAuthActivity_Factory(
      Provider<Activity> activityProvider,
      Provider<LogoutTask> logoutTaskProvider,
      Provider<Logger2> loggerProvider) {
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert logoutTaskProvider != null;
    this.logoutTaskProvider = logoutTaskProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ChimeAuthActivity.CredentialObserver get() {
    return new ChimeAuthActivity.CredentialObserver(
        activityProvider.get(),
        logoutTaskProvider
        ,
        loggerProvider.get()
        );
  }

  /**
   * A static alternative to the constructor that takes the same three providers.
   */
  public static Factory<ChimeAuthActivity.CredentialObserver> create(
      Provider<Activity> activityProvider,
      Provider<LogoutTask> logoutTaskProvider,
      Provider<Logger2> loggerProvider) {
    return new ChimeAuthActivity_Factory(activityProvider, logoutTaskProvider, loggerProvider);
  }
}
