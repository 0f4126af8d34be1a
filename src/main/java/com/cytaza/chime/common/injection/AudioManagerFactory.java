/*
 * Hands out an AudioManager on each get() by passing the Application from the provider to
 * AppModule.provideAudioManager, with no caching here. Both constructor arguments are asserted
 * non-null, which is only checked when Java assertions are enabled.
 */
package com.cytaza.chime.common.injection;

import android.app.Application;
import android.media.AudioManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioManagerFactory implements Factory<AudioManager> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AudioManagerFactory(AppModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public AudioManager get() {
    AudioManager provided = module.provideAudioManager(applicationProvider.get());
    // getSystemService can return null, and that case becomes a NullPointerException here instead
    // of reaching the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AudioManager> create(
      AppModule module, Provider<Application> applicationProvider) {
    return new AudioManagerFactory(module, applicationProvider);
  }

}
