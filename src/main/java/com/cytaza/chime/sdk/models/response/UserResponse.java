package com.cytaza.chime.sdk.models.response;

import java.util.Map;

/**
 * Represents a user response.
 */
public class UserResponse extends ChimeResponse {
    /**
     * Map of UserResponseBody values keyed by string; null if body is absent.
     */
    public Map<String, UserResponseBody> body;
}
