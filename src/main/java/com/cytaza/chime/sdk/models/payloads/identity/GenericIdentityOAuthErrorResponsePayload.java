/*
 * Generic subtype for identity OAuth errors that have no more specific class.
 */
package com.cytaza.chime.sdk.models.payloads.identity;

public class GenericIdentityOAuthErrorResponsePayload extends IdentityOAuthErrorResponsePayload {
}
