package com.cytaza.chime.sdk.models.response;

/**
 * Class representing a generic chime response.
 */
public class GenericChimeResponse extends ChimeResponse {
}
