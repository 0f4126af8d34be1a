/*
 * Auth error payload that adds nothing to the inherited error fields.
 */
package com.cytaza.chime.sdk.models.payloads;

public class InvalidGrantErrorResponsePayload extends AuthErrorResponsePayload {

}
