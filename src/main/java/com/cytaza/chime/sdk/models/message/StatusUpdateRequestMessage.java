/*
 * Builds a presence-service status update whose StatusBody holds the raw value fields of the given
 * connectivity and availability enums.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.body.StatusBody;
import com.cytaza.chime.sdk.models.types.ChimePresenceType;
import com.cytaza.chime.sdk.models.types.RequestType;

public class StatusUpdateRequestMessage extends PresenceServiceRequestMessage {
  private final String type = RequestType.STATUS_UPDATE.toString();
  public StatusBody body;

  /**
   * Both enum arguments must be non-null, because their value fields are read directly.
   */
  public StatusUpdateRequestMessage(ChimePresenceType.Connectivity connectivity, ChimePresenceType.Availability availability, ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);
    body = new StatusBody();
    body.connectivity = connectivity.value;
    body.availability = availability.value;
  }
}
