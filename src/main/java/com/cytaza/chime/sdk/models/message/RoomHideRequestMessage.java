/*
 * Builds a chat-service request of the room-hide type whose body carries only the room id; the
 * credential goes to the superclass constructor before the body is filled in.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

public class RoomHideRequestMessage extends ChatServiceRequestMessage {
  public String type = RequestType.ROOM_HIDE.toString();
  public RoomHideRequestBody body;

  public RoomHideRequestMessage(String roomId, ChimeAuthCredential chimeAuthCredential) {
    super(chimeAuthCredential);
    body = new RoomHideRequestBody();
    body.room = roomId;
  }

  public class RoomHideRequestBody {
    public String room;
  }
}
