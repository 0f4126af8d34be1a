/*
 * Models one room participant from a REST room response. It holds identity, role and avatar
 * strings, an unread count, muted and hidden flags, and the participant's receipts.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents Participant in room response REST.
 */
public class Participant {
    public String id, familyName, givenName, role, avatar;
    public int unread;
    public boolean muted, hidden;

    public List<RoomReceipt> receipts;

    /**
     * Starts receipts as an empty list, so code that reads it before anything is added gets an
     * empty list rather than null.
     */
    public Participant() {
        receipts = new ArrayList<>();
    }

    /**
     * Each role carries the same lowercase string that Gson uses for it on the wire.
     */
    public enum Role {
        @SerializedName("owner")
        OWNER("owner"),
        @SerializedName("member")
        MEMBER("member");

        String value;

        Role(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
