package com.cytaza.chime.common.injection;

import android.app.Application;
import android.media.AudioManager;

import a.a.b_2;
import c.a.a_2;

/**
 * Every get() asks AppModule for a new AudioManager. Nothing is cached here, so repeated calls
 * repeat the lookup.
 */
public final class AudioManagerFactory implements b_2 {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  public AudioManagerFactory(AppModule module, a_2<Application> applicationProvider) {
    // Java assertions are off unless enabled at runtime, so these null checks normally do not run.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object b() {
    // This untyped entry point gives the same result as get().
    return get();
  }

  public AudioManager get() {
    AudioManager provided = module.provideAudioManager(applicationProvider.b());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static b_2<AudioManager> create(
      AppModule module, a_2<Application> applicationProvider) {
    return new AudioManagerFactory(module, applicationProvider);
  }

}
