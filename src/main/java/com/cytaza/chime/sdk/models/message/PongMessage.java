/*
 * Ping response read by Gson. The body carries two long timestamps, clientSendTime and
 * serverReceiveTime, and type defaults to the pong response type.
 */
package com.cytaza.chime.sdk.models.message;

import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.sdk.models.response.ChimeResponse;
import com.cytaza.chime.sdk.models.types.ResponseType;

public class PongMessage extends ChimeResponse {

    public class PongMessageBody {
        @SerializedName("clientSendTime")
        public long clientSendTime;
        @SerializedName("serverReceiveTime")
        public long serverReceiveTime;

    }

    public String type = ResponseType.PONG.toString();
    public PongMessageBody body;

}
