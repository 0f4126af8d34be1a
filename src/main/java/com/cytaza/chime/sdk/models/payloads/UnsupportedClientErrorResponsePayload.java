/*
 * Auth error payload that also carries a string-to-string map of versions.
 */
package com.cytaza.chime.sdk.models.payloads;

import java.util.Map;

public class UnsupportedClientErrorResponsePayload extends AuthErrorResponsePayload {
  public Map<String, String> versions;
}
