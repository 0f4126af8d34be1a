/*
 * Request payload that names only the room to hide.
 */
package com.cytaza.chime.sdk.models.payloads;

public class HideInteractionRequestPayload {
    public String room;
}
