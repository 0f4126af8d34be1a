/*
 * Copies profile fields from a UserEntity into an identity-service user-update request. Flat
 * fields go straight into the body, while the family, given and formatted names are grouped in a
 * nested name object. The entity is read only at construction, so later edits to it do not reach
 * the message.
 */
package com.cytaza.chime.sdk.models.message;

import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.models.types.RequestType;

public class UserUpdateMessage extends IdentityServiceRequestMessage {
  public String type = RequestType.USER_UPDATE.toString();
  public UserUpdateBody body;

  /**
   * userEntity must be non-null, because every field is read from it without a check.
   */
  public UserUpdateMessage(UserEntity userEntity, ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);

    body = new UserUpdateBody();
    body.avatar = userEntity.avatar;
    body.mobilePhoneNumber = userEntity.mobilePhoneNumber;
    body.workPhoneNumber = userEntity.workPhoneNumber;
    body.title = userEntity.title;
    body.department = userEntity.department;

    body.name = new UserUpdateName();
    body.name.familyName = userEntity.familyName;
    body.name.givenName = userEntity.givenName;
    body.name.formatted = userEntity.formattedName;
  }

  public class UserUpdateBody {
    public String avatar;

    /**
     * The mobile number is serialised under the key phoneNumber, not mobilePhoneNumber.
     */
    @SerializedName("phoneNumber")
    public String mobilePhoneNumber;

    @SerializedName("workPhoneNumber")
    public String workPhoneNumber;

    public String title;
    public String department;
    public UserUpdateName name;
  }

  public class UserUpdateName {
    @SerializedName("familyName")
    public String familyName;

    @SerializedName("givenName")
    public String givenName;

    public String formatted;
  }
}
