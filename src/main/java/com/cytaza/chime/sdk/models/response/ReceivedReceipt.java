package com.cytaza.chime.sdk.models.response;

/**
 * Class that represents recieved reciept
 */
public class ReceivedReceipt extends RoomReceipt {
    /**
     * Static, so Gson never writes it as a field.
     */
    public static final String TYPE = "received";
}
