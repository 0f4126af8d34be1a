package com.cytaza.chime.sdk.models.response;

import java.util.List;

/**
 * Class containing an invite acknowledgement service message.
 */
public class ChatInviteAcknowledgementResponse extends ChimeResponse {
    public InviteAcknowledgementResponseBody body;

    public static class InviteAcknowledgementResponseBody {
        /**
         * Both lists stay null when their keys are missing from the body.
         */
        public List<String> participants, rejected;
    }

}
