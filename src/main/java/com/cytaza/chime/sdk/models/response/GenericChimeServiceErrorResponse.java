package com.cytaza.chime.sdk.models.response;

/**
 * Class representing a generic error response in the chime service.
 */
public class GenericChimeServiceErrorResponse extends AbstractChimeServiceErrorResponse {
}
