/*
 * Builds an identity-service user-report request whose body names the reported user ids and a
 * free-text reason.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.List;

public class UserReportMessage extends IdentityServiceRequestMessage {
  public String type = RequestType.USER_REPORT.toString();
  public UserReportBody body;

  /**
   * The users list is kept by reference, so later changes to it show up in the body.
   */
  public UserReportMessage(List<String> users, String reason, ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);
    body = new UserReportBody();
    body.users = users;
    body.reason = reason;
  }

  public class UserReportBody {
    public List<String> users;
    public String reason;
  }
}
