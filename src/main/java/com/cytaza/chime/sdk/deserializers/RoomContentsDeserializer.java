/*
 * Chooses a room interaction contents class by which field the JSON object carries, rather than by
 * a type tag. The keys are tested in a fixed order: invitees, text, attachments, subject, userId,
 * roles. The first key present decides the class that the Gson context builds from the whole
 * element. An empty object maps to null, and any other object, or any mapping failure, becomes
 * JsonParseException.
 */
package com.cytaza.chime.sdk.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cytaza.chime.sdk.models.response.RoomAttachmentInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomInviteInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomRoleInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomSubjectInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomTextInteractionContents;
import com.cytaza.chime.sdk.models.response.UserIdInteractionContents;

import java.lang.reflect.Type;

public class RoomContentsDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseRoomContents(json, typeOfT, context);
    }

    public RoomInteractionContents parseRoomContents(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        try {
            // Input that is not an object throws here and is rewrapped by the catch.
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            // The order sets precedence: {"text":"hi","attachments":[]} becomes
            // RoomTextInteractionContents because text is tested before attachments. A key present
            // with a JSON null value also counts, since Gson's JsonObject.get then returns
            // JsonNull rather than Java null.
            if (jsonObject.get(RoomContentsType.INVITEES.getValue()) != null) {
                return jsonDeserializationContext.deserialize(jsonElement, RoomInviteInteractionContents.class);
            } else if (jsonObject.get(RoomContentsType.TEXT.getValue()) != null) {
                return jsonDeserializationContext.deserialize(jsonElement, RoomTextInteractionContents.class);
            } else if (jsonObject.get(RoomContentsType.ATTACHMENTS.getValue()) != null) {
                return jsonDeserializationContext.deserialize(jsonElement, RoomAttachmentInteractionContents.class);
            } else if (jsonObject.get(RoomContentsType.SUBJECT.getValue()) != null) {
                return jsonDeserializationContext.deserialize(jsonElement, RoomSubjectInteractionContents.class);
            } else if (jsonObject.get(RoomContentsType.USER_ID.getValue()) != null) {
                return jsonDeserializationContext.deserialize(jsonElement, UserIdInteractionContents.class);
            } else if (jsonObject.get(RoomContentsType.ROLES.getValue()) != null) {
                return jsonDeserializationContext.deserialize(jsonElement, RoomRoleInteractionContents.class);
            } else if (jsonObject.toString().equals("{}")) {
                // An empty object yields no contents
                return null;
            } else {
                // Reached by a non-empty object with none of the six keys, such as {"id":1}.
                throw new JsonParseException("Unresolvable room contents item type");
            }

        } catch (final Exception e) {
            // Both the unmatched case and any failure while mapping leave as JsonParseException with this message.
            throw new JsonParseException("Unresolvable room contents item type", e);
        }
    }

    /**
     * Each value is a JSON field name whose presence selects a contents class. Names are matched
     * exactly, so "userid" or "user_id" would not match USER_ID.
     */
    enum RoomContentsType {
        INVITEES("invitees"),
        TEXT("text"),
        ATTACHMENTS("attachments"),
        SUBJECT("subject"),
        USER_ID("userId"),
        ROLES("roles");

        String value;

        RoomContentsType(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
