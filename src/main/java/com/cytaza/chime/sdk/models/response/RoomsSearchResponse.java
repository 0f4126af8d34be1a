/*
 * Room search result holding a list of matched rooms and the min/max date bounds, read as
 * startDate and finishDate.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Class that represents Search resulted rooms.
 */
public class RoomsSearchResponse {
    public List<RoomsSearchResponseBody> rooms;
    @SerializedName(value = "min")
    public Date startDate;
    @SerializedName(value = "max")
    public Date finishDate;
}
