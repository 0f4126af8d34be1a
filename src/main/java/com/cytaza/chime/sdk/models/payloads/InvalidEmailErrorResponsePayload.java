package com.cytaza.chime.sdk.models.payloads;

/**
 * This error occurs when the email in question is not recognized by the platform
 */
public class InvalidEmailErrorResponsePayload extends AuthErrorResponsePayload {

}
