/*
 * Chime response whose body describes one room's contents, with its metadata, member lists,
 * receipts and interactions.
 */
package com.cytaza.chime.sdk.models.response;

import java.util.Date;
import java.util.List;

/**
 * Class that represents Room contents message from the interactions service.
 */
public class RoomContentsResponse extends ChimeResponse {
    public RoomContentsResponseBody body;

    public class RoomContentsResponseBody {

        public String type, origin, id;
        public Date updated, published;
        public RoomInteraction recent;
        /**
         * The full interaction list. The recent field holds a single interaction.
         */
        public List<RoomInteraction> interactions;

        public List<String> participants, owners;

        public List<RoomReceipt> receipts;
    }
}
