/*
 * Builds an identity-service roster request whose body can hold date bounds, a limit, a list of
 * organisations and a sort key. The longer constructors chain to the credential-only one, which
 * creates the final body, so they can only set its fields afterwards.
 */
package com.cytaza.chime.sdk.models.message;

import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.Date;
import java.util.List;

public class RosterMessage extends IdentityServiceRequestMessage {
  public String type = RequestType.ROSTER.toString();
  public final RosterBody body;

  /**
   * Sort keys are sent as their lowercase text; for example, UPDATED becomes "updated" through
   * toString.
   */
  public enum SortType {

    UPDATED("updated"),
    VERIFIED("verified");

    private final String type;

    SortType(String type) {
      this.type = type;
    }

    @Override
    public String toString() {
      return type;
    }
  }

  public RosterMessage(ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);

    body = new RosterBody();
  }

  public RosterMessage(Date since, ChimeAuthCredential chimeAuthCredential) {
    this(chimeAuthCredential);
    body.since = since;
  }

  /**
   * sortType must not be null, because toString is called on it here; the other arguments are
   * stored as given, null included.
   */
  public RosterMessage(Date since, Date before, Integer limit, List<String> organizations, SortType sortType, ChimeAuthCredential chimeAuthCredential) {
    this(chimeAuthCredential);
    body.since = since;
    body.before = before;
    body.limit = limit;
    body.orgs = organizations;
    body.sortBy = sortType.toString();
  }

  public class RosterBody {
    public Date before;
    public Date since;
    public Integer limit;
    @SerializedName("sortBy")
    public String sortBy;
    public List<String> orgs;
  }
}
