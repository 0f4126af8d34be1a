package com.cytaza.chime.sdk.models.response;

/**
 * Class that represents a generic acknowledgement service message.
 */
public abstract class ServiceAcknowledgementResponse extends ChimeResponse {
}
