package com.cytaza.chime.sdk.models.response;

/**
 * Class representing the limit for the max participants in a group has been reached error response in the chime service.
 */
public class ChimeServiceParticipantLimitResponse extends AbstractChimeServiceErrorResponse {
}
