/*
 * Chime response whose body is a two-level map of string keys to StatusBody values, set directly
 * by the constructor.
 */
package com.cytaza.chime.sdk.models.response;

import com.cytaza.chime.sdk.models.body.StatusBody;

import java.util.Map;

/**
 * Represents a status notify response.
 */
public class StatusNotifyResponse extends ChimeResponse {
    public Map<String, Map<String, StatusBody>> body;

    public StatusNotifyResponse(Map<String, Map<String, StatusBody>> body) {
        this.body = body;
    }

}
