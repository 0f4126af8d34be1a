/*
 * Models one user's profile: status flags, contact fields, organization ids, a name map and the
 * published, updated and verified timestamps.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Represents the body of a user response.
 */
public class UserResponseBody {

    public boolean verified, invited, edited, imported;

    public String id, email, avatar, department, title;

    public List<String> orgs;

    /**
     * Name parts keyed by string, rather than fixed given and family name fields.
     */
    public HashMap<String, String> name;

    /**
     * The JSON "phoneNumber" key fills this field.
     */
    @SerializedName(value = "phoneNumber")
    public String mobilePhoneNumber;

    @SerializedName(value = "workPhoneNumber")
    public String workPhoneNumber;

    @SerializedName(value = "published")
    public Date publishedAt;

    @SerializedName(value = "updated")
    public Date updatedAt;

    @SerializedName(value = "verifiedAt")
    public Date verifiedAt;

    /**
     * Stays false when the JSON omits it.
     */
    public boolean deactivated = false;
}
