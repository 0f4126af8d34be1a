package com.cytaza.chime.sdk.models.response;

/**
 * Abstract class that represents a common chime service error response.
 */
public abstract class AbstractChimeServiceErrorResponse extends ChimeResponse {
    public ChimeServiceErrorResponseBody body;

    /**
     * Returns null when the body is absent, so callers need no separate check.
     */
    public String getError() {
        return body != null ? body.error : null;
    }

    /**
     * Class representing the body object description in the response.
     */
    public class ChimeServiceErrorResponseBody {
        public String error;
    }
}
