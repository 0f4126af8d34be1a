/*
 * Builds an identity-service user request whose body carries a list of user ids, stored by
 * reference rather than copied.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.List;

public class UserRequestMessage extends IdentityServiceRequestMessage {
  public final String type = RequestType.USER.toString();
  public UserRequestMessageBody body;

  public UserRequestMessage(List<String> users, ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);
    body = new UserRequestMessageBody();
    body.users = users;
  }

  public class UserRequestMessageBody {
    public List<String> users;
  }
}
