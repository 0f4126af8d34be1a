/*
 * Common fields for auth error payloads; toString shows only the error and its description and
 * leaves out advice.
 */
package com.cytaza.chime.sdk.models.payloads;

public abstract class AuthErrorResponsePayload {
  public String error;
  public String errorDescription;
  public String advice;

  @Override
  public String toString() {
    return error + " -- " + errorDescription;
  }
}
