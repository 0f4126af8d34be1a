/*
 * Interaction contents for role changes: a list of user id and role pairs.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class that represents the Room interaction contents for a Role.
 */
public class RoomRoleInteractionContents extends RoomInteractionContents {
    public List<UserRole> roles;

    public static class UserRole {
        /**
         * Filled from the JSON key "id".
         */
        @SerializedName(value = "id")
        public String userId;
        public GroupRole role;
    }

    /**
     * Parsed from the strings "member" and "owner".
     */
    public enum GroupRole {
        @SerializedName(value = "member")
        MEMBER,
        @SerializedName(value = "owner")
        OWNER,
    }
}
