package com.cytaza.chime.sdk.models.response;

/**
 * Class that represents Generic Room receipt.
 */
public class GenericRoomReceipt extends RoomReceipt {
}
