/*
 * Carries a room key and a portal string; Gson maps the roomKey JSON field by its explicit name.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

public class VidyoRoomResponse {
    @SerializedName("roomKey")
    public String roomKey;

    public String portal;
}
