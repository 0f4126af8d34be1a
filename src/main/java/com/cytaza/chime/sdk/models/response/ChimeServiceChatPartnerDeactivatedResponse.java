package com.cytaza.chime.sdk.models.response;

/**
 * Class representing the participant is deactivated error response in the chime service.
 */
public class ChimeServiceChatPartnerDeactivatedResponse extends AbstractChimeServiceErrorResponse {
}
