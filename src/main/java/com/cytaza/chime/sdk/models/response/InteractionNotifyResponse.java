/*
 * Chime response that wraps an interaction notify body, which the constructor sets directly.
 */
package com.cytaza.chime.sdk.models.response;

import com.cytaza.chime.sdk.models.body.InteractionNotifyBody;

/**
 * Class representing an interaction notify response.
 */
public class InteractionNotifyResponse extends ChimeResponse {
    public InteractionNotifyBody body;

    public InteractionNotifyResponse(InteractionNotifyBody body) {
        this.body = body;
    }
}
