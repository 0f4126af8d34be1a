package com.cytaza.chime.sdk.models.payloads;

/**
 * This error is encountered when the email in question is blacklisted on the platform
 */
public class BlacklistedEmailErrorResponsePayload extends AuthErrorResponsePayload {

}
