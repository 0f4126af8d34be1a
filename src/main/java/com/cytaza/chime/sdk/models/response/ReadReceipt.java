/*
 * Receipt subtype whose TYPE constant is the string "read".
 */
package com.cytaza.chime.sdk.models.response;

public class ReadReceipt extends RoomReceipt {
    public static final String TYPE = "read";

}
