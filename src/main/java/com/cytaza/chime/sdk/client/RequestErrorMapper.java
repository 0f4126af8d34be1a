/*
 * Converts a ChimeResponse that stands for a failure into a thrown SDK exception and hands every
 * other response back unchanged, so the check can sit inline where a response is processed. Each
 * error response class maps to one exception type. The chat-partner, participant-limit, conflict
 * and generic service variants pass their getError() text along as a second argument. The
 * undeliverable, both unauthorized and unsupported-client cases throw with a fixed message only.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.exceptions.ChimeSDKChatPartnerDeactivatedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKParticipantLimitException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUnauthorizedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUndeliverableException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKServiceConflictException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKServiceErrorException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKUnsupportedClientException;
import com.cytaza.chime.sdk.models.response.ChimeResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceChatPartnerDeactivatedResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceConflictResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceParticipantLimitResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceUnauthorizedResponse;
import com.cytaza.chime.sdk.models.response.GenericChimeServiceErrorResponse;
import com.cytaza.chime.sdk.models.response.UnauthorizedResponse;
import com.cytaza.chime.sdk.models.response.UndeliverableResponse;
import com.cytaza.chime.sdk.models.response.UnsupportedClientResponse;

/**
 * Turns error responses into the matching SDK exceptions.
 */
class RequestErrorMapper {

    /**
     * The instanceof checks run top to bottom and the first match wins, so if one of these
     * response classes extends another, the subclass branch has to stay above its parent. For
     * example, moving the GenericChimeServiceErrorResponse branch higher would report any of its
     * subclasses as plain service errors. A null argument matches no branch and comes back as
     * null.
     */
    public static ChimeResponse checkForError(ChimeResponse chimeResponse) throws ChimeSDKRequestException {
        if (chimeResponse instanceof UndeliverableResponse) {
            throw new ChimeSDKRequestUndeliverableException("The request was undeliverable");
        } else if (chimeResponse instanceof UnauthorizedResponse) {
            throw new ChimeSDKRequestUnauthorizedException("The request was not authorized");
        } else if (chimeResponse instanceof ChimeServiceChatPartnerDeactivatedResponse) {
            String serviceErrorMessage = ((ChimeServiceChatPartnerDeactivatedResponse) chimeResponse).getError();
            throw new ChimeSDKChatPartnerDeactivatedException(
                    "The request was rejected because the chat partner is deactivated", serviceErrorMessage);
        } else if (chimeResponse instanceof ChimeServiceParticipantLimitResponse) {
            String serviceErrorMessage = ((ChimeServiceParticipantLimitResponse) chimeResponse).getError();
            throw new ChimeSDKParticipantLimitException(
                    "The request was rejected because the room's participant limit was reached", serviceErrorMessage);
        } else if (chimeResponse instanceof ChimeServiceUnauthorizedResponse) {
            // Throws the same ChimeSDKRequestUnauthorizedException as the UnauthorizedResponse
            // branch, so RetryOnErrorHandler, which matches on that type, treats both replies
            // alike.
            throw new ChimeSDKRequestUnauthorizedException("The remote service returned an unauthorized error");
        } else if (chimeResponse instanceof UnsupportedClientResponse) {
            throw new ChimeSDKUnsupportedClientException("The remote service rejected this client, please upgrade");
        } else if (chimeResponse instanceof ChimeServiceConflictResponse) {
            String serviceErrorMessage = ((ChimeServiceConflictResponse) chimeResponse).getError();
            throw new ChimeSDKServiceConflictException("The remote service rejected this message due to a conflict",
                    serviceErrorMessage);
        } else if (chimeResponse instanceof GenericChimeServiceErrorResponse) {
            String serviceErrorMessage = ((GenericChimeServiceErrorResponse) chimeResponse).getError();
            throw new ChimeSDKServiceErrorException("The remote service returned an error", serviceErrorMessage);
        }
        // Reached only when the response matched none of the error types, including when it is
        // null.
        return chimeResponse;
    }

}
