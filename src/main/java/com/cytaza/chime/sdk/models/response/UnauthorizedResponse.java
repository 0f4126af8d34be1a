package com.cytaza.chime.sdk.models.response;

import com.cytaza.chime.sdk.models.body.UnauthorizedBody;

/**
 * Class representing an unauthorized response.
 */
public class UnauthorizedResponse extends ChimeResponse {
    /**
     * Null when the message has no body key.
     */
    public UnauthorizedBody body;
}
