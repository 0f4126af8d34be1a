/*
 * Builds an identity-service user search request whose body carries the query string exactly as
 * passed, null included.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.body.ChimeBody;
import com.cytaza.chime.sdk.models.types.RequestType;

public class UserSearchRequestMessage extends IdentityServiceRequestMessage {
  public String type = RequestType.USER_SEARCH.toString();
  public UserSearchRequestBody body;

  public UserSearchRequestMessage(String query, ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);
    body = new UserSearchRequestBody();
    body.query = query;
  }

  /**
   * Extends ChimeBody, so any fields it inherits are sent alongside query.
   */
  public class UserSearchRequestBody extends ChimeBody {
    public String query;
  }
}
