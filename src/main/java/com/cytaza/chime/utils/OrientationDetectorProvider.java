package com.cytaza.chime.utils;

import com.cytaza.chime.common.log.Logger2;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new OrientationDetector on every get() call, using the logger loggerProvider returns at
 * that moment.
 */
public final class OrientationDetectorProvider implements Factory<OrientationDetector> {
  private final Provider<Logger2> loggerProvider;

  public OrientationDetectorProvider(Provider<Logger2> loggerProvider) {
    // The assert runs only with assertions enabled; otherwise a null provider is accepted.
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public OrientationDetector get() {
    return new OrientationDetector(
        loggerProvider.get());
  }

  public static Factory<OrientationDetector> provide(Provider<Logger2> loggerProvider) {
    return new OrientationDetectorProvider(loggerProvider);
  }
}
