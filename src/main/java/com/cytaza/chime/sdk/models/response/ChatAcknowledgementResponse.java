package com.cytaza.chime.sdk.models.response;

/**
 * Class containing a generic acknowledgement response for a chat service message.
 */
public class ChatAcknowledgementResponse extends ServiceAcknowledgementResponse {
}
