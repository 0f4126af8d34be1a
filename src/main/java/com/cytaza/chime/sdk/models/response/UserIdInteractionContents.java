package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the interaction contents for a room user interactions.
 */
public class UserIdInteractionContents extends RoomInteractionContents {
    /**
     * Explicit key keeps the JSON name fixed if the field is renamed.
     */
    @SerializedName(value = "userId")
    public String userId;
}
