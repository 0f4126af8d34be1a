package com.cytaza.chime.sdk.models.response;

/**
 * Represents the interaction contents for a room text interaction.
 */
public class RoomTextInteractionContents extends RoomInteractionContents {
    /**
     * Null when the key is absent; no empty-string default.
     */
    public String text;
}
