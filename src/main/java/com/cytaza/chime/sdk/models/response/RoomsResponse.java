/*
 * Chime response whose body maps string keys to rooms and carries a min/max date range.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Map;

/**
 * Represents a rooms response.
 */
public class RoomsResponse extends ChimeResponse {
    public RoomsResponseBody body;

    public class RoomsResponseBody {
        public Map<String, Room> rooms;
        /**
         * The JSON "min" and "max" keys fill startDate and finishDate.
         */
        @SerializedName(value = "min")
        public Date startDate;
        @SerializedName(value = "max")
        public Date finishDate;
    }
}
