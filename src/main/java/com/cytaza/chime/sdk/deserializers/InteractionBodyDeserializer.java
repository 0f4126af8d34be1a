package com.cytaza.chime.sdk.deserializers;

import com.google.b.j;
import com.google.b.k;
import com.google.b.l;
import com.google.b.o;
import com.google.b.p;
import com.cytaza.chime.sdk.models.body.InteractionBody;
import com.cytaza.chime.sdk.models.body.KickInteractionBody;
import com.cytaza.chime.sdk.models.body.RoleInteractionBody;

import java.lang.reflect.Type;

/**
 * Chooses the interaction body class by the exact "type" string, "chat-role" or "chat-kick".
 */
public class InteractionBodyDeserializer implements k {

    @Override
    public Object b(l json, Type typeOfT, j context) throws p {
        return parseInteractionBody(json, typeOfT, context);
    }

    public InteractionBody parseInteractionBody(final l jsonElement, final Type type, final j jsonDeserializationContext) throws p {
        try {
            final o jsonObject = jsonElement.k();
            // The comparison is case-sensitive; any other type value ends in p rather than a
            // generic body.
            if (jsonObject.b("type").b().equals(InteractionType.ROLE.getValue())) {
                return jsonDeserializationContext.a(jsonElement, RoleInteractionBody.class);
            } else if (jsonObject.b("type").b().equals(InteractionType.KICK.getValue())) {
                return jsonDeserializationContext.a(jsonElement, KickInteractionBody.class);
            } else if (jsonObject.toString().equals("{}")) {
                // An empty object yields no body
                return null;
            } else {
                throw new p("Unresolvable interaction body type");
            }

        } catch (final Exception e) {
            // The p thrown above is also caught here and rewrapped, so callers always see this
            // message.
            throw new p("Unresolvable interaction body type", e);
        }
    }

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
