package com.cytaza.chime.sdk.models.response;

import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.types.ResponseType;

/**
 * Class that represents Notification regarding the Group.
 */
public class RoomNotifyMessage extends ChimeMessage {
    /**
     * Preset to ROOM_NOTIFY; a type key in the JSON replaces it.
     */
    public String type = ResponseType.ROOM_NOTIFY.toString();
    public Room body;
}
