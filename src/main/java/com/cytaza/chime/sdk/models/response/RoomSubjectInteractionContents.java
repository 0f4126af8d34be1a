package com.cytaza.chime.sdk.models.response;

/**
 * Class that represents the Room contents for an interaction subject.
 */
public class RoomSubjectInteractionContents extends RoomInteractionContents {
    /**
     * Null when the interaction carries no subject key.
     */
    public String subject;
}
