/*
 * Fields shared by every room interaction; concrete subclasses add the typed content field.
 */
package com.cytaza.chime.sdk.models.body;

import java.util.Date;

public abstract class InteractionBody {
    public String room;
    public String id;
    public String type;
    public String actor;
    public Date ts;
}
