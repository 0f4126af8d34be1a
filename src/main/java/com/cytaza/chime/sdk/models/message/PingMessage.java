/*
 * Builds a ping whose destination is the fixed string "msgbus" rather than an address from the
 * credential. The body records the client send time in epoch milliseconds, taken when the message
 * is constructed rather than when it is sent.
 */
package com.cytaza.chime.sdk.models.message;

import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

public class PingMessage extends ChimeRequestMessage {

    public class PingMessageBody {
        @SerializedName("clientSendTime")
        public long clientSendTime;
    }

    public String type = RequestType.PING.toString();
    public PingMessageBody body;

    public PingMessage(ChimeAuthCredential credential) {
        super(credential);

        body = new PingMessageBody();
        body.clientSendTime = System.currentTimeMillis();
    }

    @Override
    protected String getDestinationServiceFromCredential(ChimeAuthCredential credential) {
        return "msgbus";
    }

}
