/*
 * Builds an interaction body from JSON by its "type" string. "chat-role" and "chat-kick" map to
 * their body classes through the Gson context, an empty object maps to null, and anything else
 * fails with JsonParseException.
 */
package com.cytaza.chime.sdk.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cytaza.chime.sdk.models.body.InteractionBody;
import com.cytaza.chime.sdk.models.body.KickInteractionBody;
import com.cytaza.chime.sdk.models.body.RoleInteractionBody;

import java.lang.reflect.Type;

public class InteractionBodyDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseInteractionBody(json, typeOfT, context);
    }

    public InteractionBody parseInteractionBody(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        try {
            // A non-object element, such as an array or a string, throws IllegalStateException
            // here, which the catch turns into JsonParseException.
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            // The comparison is case-sensitive; any other type value ends in JsonParseException rather than a
            // generic body.
            if (jsonObject.has("type") && jsonObject.get("type").getAsString().equals(InteractionType.ROLE.getValue())) {
                return jsonDeserializationContext.deserialize(jsonElement, RoleInteractionBody.class);
            } else if (jsonObject.has("type") && jsonObject.get("type").getAsString().equals(InteractionType.KICK.getValue())) {
                return jsonDeserializationContext.deserialize(jsonElement, KickInteractionBody.class);
            } else if (jsonObject.toString().equals("{}")) {
                // An empty object yields no body
                return null;
            } else {
                // Hit by any non-empty object that matched neither type, such as
                // {"type":"chat-ban"} or {"id":1}.
                throw new JsonParseException("Unresolvable interaction body type");
            }

        } catch (final Exception e) {
            // The JsonParseException thrown above is also caught here and rewrapped, so callers always see this
            // message.
            throw new JsonParseException("Unresolvable interaction body type", e);
        }
    }

    /**
     * Holds the exact strings that the body's "type" field is compared with.
     */
    enum InteractionType {
        ROLE("chat-role"),
        KICK("chat-kick");

        String value;

        InteractionType(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
