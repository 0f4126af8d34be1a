package com.cytaza.chime.sdk.deserializers;

import com.cytaza.chime.sdk.models.response.GenericRoomReceipt;
import com.cytaza.chime.sdk.models.response.ReadReceipt;
import com.cytaza.chime.sdk.models.response.ReceivedReceipt;
import com.cytaza.chime.sdk.models.response.RoomReceipt;

import java.util.HashMap;
import java.util.Map;

/**
 * This deserializer will convert json subtypes into room receipts based on
 * their "type" field, falling back to a generic receipt
 *
 */
public class RoomReceiptDeserializer extends AbstractTypeMappedDeserializer<RoomReceipt> {

    @Override
    protected Map<String, Class<? extends RoomReceipt>> getTypeMap() {
        // A new map on each call; the base class calls this once per instance and keeps the
        // result.
        return new HashMap<String, Class<? extends RoomReceipt>>() {{
            // "read" maps to ReadReceipt and "received" to ReceivedReceipt; any other type becomes
            // GenericRoomReceipt.
            put("read", ReadReceipt.class);
            put("received", ReceivedReceipt.class);
        }};
    }

    @Override
    protected Class<? extends RoomReceipt> getDefaultClass() {
        return GenericRoomReceipt.class;
    }
}
