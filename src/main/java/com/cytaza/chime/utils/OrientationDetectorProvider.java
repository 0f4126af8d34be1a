package com.cytaza.chime.utils;

import com.cytaza.chime.common.log.Logger2;

/**
 * Builds a new OrientationDetector on every b() call, using the logger loggerProvider returns at
 * that moment.
 */
public final class OrientationDetectorProvider implements a.a.b_2<OrientationDetector> {
  private final c.a.a_2<Logger2> loggerProvider;

  public OrientationDetectorProvider(c.a.a_2<Logger2> loggerProvider) {
    // The assert runs only with assertions enabled; otherwise a null provider is accepted.
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public OrientationDetector b() {
    return new OrientationDetector(
        loggerProvider.b());
  }

  public static a.a.b_2<OrientationDetector> provide(c.a.a_2<Logger2> loggerProvider) {
    return new OrientationDetectorProvider(loggerProvider);
  }
}
