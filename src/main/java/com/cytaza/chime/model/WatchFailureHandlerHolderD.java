package com.cytaza.chime.model;

public final class WatchFailureHandlerHolderD {
  /**
   * Public and not final, so it stays null until a caller assigns it.
   */
  public c.a.a_2<PresenceModel.WatchFailureHandler> provider;
}
