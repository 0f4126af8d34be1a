package com.cytaza.chime.sdk.models.response;

/**
 * Class containing an attachment acknowledgement response for a chat service message.
 */
public class ChatAttachAcknowledgementResponse extends ServiceAcknowledgementResponse {
}
