/*
 * Abstract message base that adds a creation date, an author id and a body to the inherited
 * external id.
 */
package com.cytaza.chime.sdk.entity;

import java.util.Date;

public abstract class BaseMessage extends EntityBase {

    public Date createdAt;
    public String authorId;
    public String body;
}
