/*
 * Fills a ChimeApplication's injected fields: first those declared by ActivityTrackingApplication
 * through the parent injector, then store and log from their providers. ChimeApplication.onCreate
 * triggers this through the component's inject, and the fields stay null until then.
 */
package com.cytaza.chime;

import com.cytaza.chime.common.ActivityTrackingApplication;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChimeApplicationMembersInjector implements MembersInjector<ChimeApplication> {
  private final MembersInjector<ActivityTrackingApplication> superInjector;
  private final Provider<LogSettings> preferencesProvider;
  private final Provider<Logger2> loggerProvider;

  public ChimeApplicationMembersInjector(MembersInjector<ActivityTrackingApplication> superInjector, Provider<LogSettings> preferencesProvider, Provider<Logger2> loggerProvider)
  {
    assert (superInjector != null);
    this.superInjector = superInjector;
    assert (preferencesProvider != null);
    this.preferencesProvider = preferencesProvider;
    assert (loggerProvider != null);
    this.loggerProvider = loggerProvider;
  }

  @Override
public void injectMembers(ChimeApplication instance)
  {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected first, so whatever the parent class declares is ready before
    // this class's own fields are set.
    this.superInjector.injectMembers(instance);
    instance.store = this.preferencesProvider.get();
    instance.log = this.loggerProvider.get();
  }

  public static MembersInjector<ChimeApplication> create(MembersInjector<ActivityTrackingApplication> superInjector, Provider<LogSettings> preferencesProvider, Provider<Logger2> loggerProvider)
  {
    return new ChimeApplicationMembersInjector(superInjector, preferencesProvider, loggerProvider);
  }
}
