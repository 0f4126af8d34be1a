package com.cytaza.chime.sdk.models.response;

import java.util.List;

/**
 * Represents the interaction contents for a room invite interaction.
 */
public class RoomInviteInteractionContents extends RoomInteractionContents {
    /**
     * Null when the key is absent; not defaulted to an empty list.
     */
    public List<String> invitees;
}
