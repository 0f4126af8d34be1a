/*
 * Builds a receipt request for the chat service. The constructor takes the id and timestamp of the
 * message being acknowledged: the id goes into the envelope's re field and the timestamp into the
 * body as reTs. The room and status are also written into the body.
 */
package com.cytaza.chime.sdk.models.body;

import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.client.ReceiptStatus;
import com.cytaza.chime.sdk.models.message.ChatServiceRequestMessage;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.Date;

public class ReceiptMessage extends ChatServiceRequestMessage {

    private String type = RequestType.RECEIPT.toString();

    public ReceiptBody body = new ReceiptBody();

    public ReceiptMessage(String id, Date ts, String room, ReceiptStatus status, ChimeAuthCredential credential) {
        super(credential);
        body.room = room;
        re = id;
        // status.toString() becomes the body's type. This is separate from the message-level type,
        // which is fixed to the RECEIPT request type.
        body.type = status.toString();
        body.reTs = ts;
    }

    public class ReceiptBody {
        @SerializedName("reTs")
        public Date reTs;
        public String type;
        public String room;
    }

}
