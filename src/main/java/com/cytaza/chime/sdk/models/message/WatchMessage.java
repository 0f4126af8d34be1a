/*
 * Builds a presence-service watch request for a set of user ids and marks itself as not retryable.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.Set;

public class WatchMessage extends PresenceServiceRequestMessage {
  private final String type = RequestType.WATCH.toString();
  public WatchMessageBody body;

  public WatchMessage(Set<String> users, ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);
    body = new WatchMessageBody();
    body.users = users;
  }

  public class WatchMessageBody {
    public Set<String> users;
  }

  /**
   * Returns false, which opts this message out of whatever handling the caller gives to retryable
   * messages.
   */
  @Override
  public boolean isRetryable() {
    return false;
  }
}
