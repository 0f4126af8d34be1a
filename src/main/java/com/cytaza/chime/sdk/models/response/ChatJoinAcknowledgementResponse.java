package com.cytaza.chime.sdk.models.response;

import java.util.List;

/**
 * Class containing an join group acknowledgement service message.
 */
public class ChatJoinAcknowledgementResponse extends ChimeResponse {
    public InviteAcknowledgementResponseBody body;

    /**
     * A separate type from the invite body of the same name; holds only participants.
     */
    public static class InviteAcknowledgementResponseBody {
        public List<String> participants;
    }
}
