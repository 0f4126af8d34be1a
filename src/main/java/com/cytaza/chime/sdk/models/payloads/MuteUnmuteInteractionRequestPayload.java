/*
 * Request payload that names only the room; it carries no flag saying whether to mute or unmute.
 */
package com.cytaza.chime.sdk.models.payloads;

public class MuteUnmuteInteractionRequestPayload {
    public String room;
}
