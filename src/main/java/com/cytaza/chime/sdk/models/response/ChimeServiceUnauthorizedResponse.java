package com.cytaza.chime.sdk.models.response;

/**
 * Class representing the unauthorized message error response in the chime service.
 */
public class ChimeServiceUnauthorizedResponse extends AbstractChimeServiceErrorResponse {
}
