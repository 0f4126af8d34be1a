/*
 * Turns a Chime service error response into one of several error response classes by reading the
 * string at body.error. Known values pick a specific class, and anything else falls back to the
 * generic class. In every branch the whole element, not just body, is handed to the Gson context
 * for mapping. The enum holds the wire strings that are compared against.
 */
package com.cytaza.chime.sdk.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.cytaza.chime.sdk.models.response.AbstractChimeServiceErrorResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceChatPartnerDeactivatedResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceConflictResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceParticipantLimitResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceUnauthorizedResponse;
import com.cytaza.chime.sdk.models.response.GenericChimeServiceErrorResponse;

import java.lang.reflect.Type;

public class ChimeServiceErrorDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseErrorResponse(json, typeOfT, context);
    }

    public AbstractChimeServiceErrorResponse parseErrorResponse(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        try {
            // A missing body or error member, or an input that is not an object, throws here and
            // is rewrapped below.
            final String error = jsonElement.getAsJsonObject().getAsJsonObject("body").get("error").getAsString();
            // Matching is exact and case-sensitive: {"body":{"error":"conflict"}} yields
            // ChimeServiceConflictResponse, while "Conflict" or "timeout" yields
            // GenericChimeServiceErrorResponse.
            return ChimeErrorType.CONFLICT.getValue().equals(error)
                ? jsonDeserializationContext.deserialize(jsonElement, ChimeServiceConflictResponse.class)
                : ChimeErrorType.USER_DEACTIVATED.getValue().equals(error)
                    ? jsonDeserializationContext.deserialize(jsonElement, ChimeServiceChatPartnerDeactivatedResponse.class)
                    : ChimeErrorType.PARTICIPANT_LIMIT.getValue().equals(error)
                        ? jsonDeserializationContext.deserialize(jsonElement, ChimeServiceParticipantLimitResponse.class)
                        : ChimeErrorType.UNAUTHORIZED.getValue().equals(error)
                            ? jsonDeserializationContext.deserialize(jsonElement, ChimeServiceUnauthorizedResponse.class)
                            : jsonDeserializationContext.deserialize(jsonElement, GenericChimeServiceErrorResponse.class);
        } catch (final Exception e) {
            // Any failure while reading or mapping surfaces as JsonParseException with the cause kept.
            throw new JsonParseException("Unresolvable error response", e);
        }
    }

    /**
     * Maps each known error kind to the literal string expected in body.error.
     */
    enum ChimeErrorType {
        UNAUTHORIZED("unauthorized"),
        CONFLICT("conflict"),
        USER_DEACTIVATED("user-deactivated"),
        PARTICIPANT_LIMIT("participant-limit");

        String value;

        ChimeErrorType(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
