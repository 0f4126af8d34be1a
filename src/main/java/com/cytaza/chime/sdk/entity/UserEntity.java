package com.cytaza.chime.sdk.entity;

import java.util.Date;

/**
 * A user of the roster. externalId holds the user id and title the job title; the name parts come
 * from the user's optional name object, so they may all be null.
 */
public class UserEntity extends NamedEntity {

    public String avatar;
    public String email;
    public String givenName;
    public String familyName;
    public String formattedName;
    public String department;
    public String mobilePhoneNumber;
    public String workPhoneNumber;
    public boolean verified;
    public boolean active;
    public boolean edited;
    public boolean invited;
    public boolean imported;
    public Date publishedAt;
    public Date updatedAt;
    public Date verifiedAt;
}
