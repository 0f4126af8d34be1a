package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Abstract class that represents a message/room receipt object.
 */
public abstract class RoomReceipt {

    /**
     * Abstract, so Gson needs an adapter to build subclasses like ReadReceipt.
     */
    public Date ts;
    @SerializedName(value = "reTs")
    public Date reTs;
    public String actor, re;
}
