package com.cytaza.chime.sdk.models.response;

/**
 * Class that represents a response that is non-deliverable.
 */
public class UndeliverableResponse extends ChimeResponse {
}
