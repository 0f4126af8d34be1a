/*
 * Single public mutable field holding a WatchFailureHandler provider; nothing else.
 */
package com.cytaza.chime.model;

import javax.inject.Provider;

public final class WatchFailureHandlerHolderD {
  public Provider<PresenceModel.WatchFailureHandler> provider;
}
