/*
 * Builds a chat-service typing notice for one room, with the actor taken from the credential's
 * user id and the body type fixed at START_TYPING, 1.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

public class TypingMessage extends ChatServiceRequestMessage {
  public final int START_TYPING = 1;

  public final String type;
  public TypingMessageBody body;

  public TypingMessage(String room, ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);
    type = RequestType.TYPING.toString();
    body = new TypingMessageBody();
    body.room = room;
    body.actor = chimeAuthCredential.getChimeUserId();
  }

  /**
   * An inner, non-static class, so its type field can read the enclosing message's START_TYPING.
   */
  public class TypingMessageBody {
    public int type = START_TYPING;
    public String room;
    public String actor;
  }
}
