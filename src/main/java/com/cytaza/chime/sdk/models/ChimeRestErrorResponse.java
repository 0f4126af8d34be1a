/*
 * Gson model for the error body of a REST call: the JSON "error" string becomes one ErrorType
 * constant and "description" keeps the free-text explanation.
 */
package com.cytaza.chime.sdk.models;

import com.google.gson.annotations.SerializedName;

public class ChimeRestErrorResponse {

    public static enum ErrorType {
        @SerializedName("invalid_request") INVALID_REQUEST,
        @SerializedName("not_found") NOT_FOUND,
        @SerializedName("unauthorized") UNAUTHORIZED,
        @SerializedName("users_not_in_room") USERS_NOT_IN_ROOM,
        @SerializedName("deprecated_client") DEPRECATED_CLIENT,
        @SerializedName("unsupported_client") UNSUPPORTED_CLIENT,
        @SerializedName("missing_invalid_token") MISSING_INVALID_TOKEN,
        @SerializedName("expired_token") EXPIRED_TOKEN,
        @SerializedName("deactivated") DEACTIVATED_USER,
        @SerializedName("user-deactivated") PARTNER_DEACTIVATED,
        @SerializedName("participant-limit") PARTICIPANT_LIMIT,
        @SerializedName("conflict") CONFLICT,
        @SerializedName("server_error") SERVER_ERROR
    }

    @SerializedName("error")
    public ErrorType errorType;
    public String description;
}
