/*
 * Response payload that lists a join's participants as strings.
 */
package com.cytaza.chime.sdk.models.payloads;

import java.util.List;

public class JoinInteractionResponsePayload {
  public List<String> participants;
}
