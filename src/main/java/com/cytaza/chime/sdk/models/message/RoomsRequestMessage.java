/*
 * Builds an identity-service request of the rooms type whose body can bound the result by since
 * and before dates and a limit. Each of the three constructors sets the inherited ver field to
 * PAGED_MESSAGE_VERSION, 2, so every instance built here carries that version.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.body.ChimeBody;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.Date;

public class RoomsRequestMessage extends IdentityServiceRequestMessage {
  public static final int PAGED_MESSAGE_VERSION = 2;

  public String type = RequestType.ROOMS.toString();
  public RoomsRequestBody body;

  public RoomsRequestMessage(ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);

    body = new RoomsRequestBody();
    ver = PAGED_MESSAGE_VERSION;
  }

  public RoomsRequestMessage(Date since, ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);

    body = new RoomsRequestBody();
    body.since = since;
    ver = PAGED_MESSAGE_VERSION;
  }

  /**
   * Chains to the credential-only constructor, which already creates the body and sets ver; any
   * argument passed as null leaves that body field null.
   */
  public RoomsRequestMessage(Date since, Date before, Integer limit, ChimeAuthCredential chimeAuthCredential) {
    this(chimeAuthCredential);
    body.since = since;
    body.before = before;
    body.limit = limit;
    ver = PAGED_MESSAGE_VERSION;
  }

  public class RoomsRequestBody extends ChimeBody {
    public Date before;
    public Integer limit;
    public Date since;
  }
}
