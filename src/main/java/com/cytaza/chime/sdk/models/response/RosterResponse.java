/*
 * Chime response whose body holds organizations keyed by string, users keyed by string and a
 * min/max date range. Users share the UserResponseBody type with UserResponse.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Represents a roster response.
 */
public class RosterResponse extends ChimeResponse {
    public RosterResponseBody body;

    public class RosterResponseOrganization {
        public String id, name;
        public List<String> domains;
        @SerializedName(value = "userCount")
        public int userCount;
    }

    public class RosterResponseBody {
        public HashMap<String, RosterResponseOrganization> orgs;
        /**
         * LinkedHashMap keeps users in the order they were inserted while parsing.
         */
        public LinkedHashMap<String, UserResponseBody> users;
        /**
         * The JSON "min" and "max" keys fill startDate and finishDate.
         */
        @SerializedName(value = "min")
        public Date startDate;
        @SerializedName(value = "max")
        public Date finishDate;
    }
}
