/*
 * Request payload that carries text together with a room and a list of recipients.
 */
package com.cytaza.chime.sdk.models.payloads;

import java.util.List;

public class TextInteractionRequestPayload {
    public List<String> recipients;
    public String room;
    public String text;
}
