package com.cytaza.chime.sdk.models.response;

/**
 * Class representing conflict error in the chime service.
 */
public class ChimeServiceConflictResponse extends AbstractChimeServiceErrorResponse {
}
