package com.cytaza.chime.sdk.models.response;

import java.util.Date;

/**
 * Class that represents single Room interaction.
 */
public class RoomInteraction {
    public String type, actor, id;
    /**
     * Abstract type; deserializing needs a Gson adapter that picks the concrete subclass.
     */
    public RoomInteractionContents content;
    public Date ts;

}
