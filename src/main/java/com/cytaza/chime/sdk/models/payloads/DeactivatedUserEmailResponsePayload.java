package com.cytaza.chime.sdk.models.payloads;

/**
 * This error occurs when the user in question is deactivated.
 */
public class DeactivatedUserEmailResponsePayload extends AuthErrorResponsePayload {

}
