/*
 * Marks an identity OAuth error response as an access-denied error.
 */
package com.cytaza.chime.sdk.models.payloads.identity;

public class AccessDeniedResponsePayload extends IdentityOAuthErrorResponsePayload {
}
