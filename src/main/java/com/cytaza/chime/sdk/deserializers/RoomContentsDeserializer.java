package com.cytaza.chime.sdk.deserializers;

import com.google.b.j;
import com.google.b.k;
import com.google.b.l;
import com.google.b.o;
import com.google.b.p;
import com.cytaza.chime.sdk.models.response.RoomAttachmentInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomInviteInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomRoleInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomSubjectInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomTextInteractionContents;
import com.cytaza.chime.sdk.models.response.UserIdInteractionContents;

import java.lang.reflect.Type;

/**
 * Infers the contents class from which known field is present rather than from a type value.
 */
public class RoomContentsDeserializer implements k {

    @Override
    public Object b(l json, Type typeOfT, j context) throws p {
        return parseRoomContents(json, typeOfT, context);
    }

    public RoomInteractionContents parseRoomContents(final l jsonElement, final Type type, final j jsonDeserializationContext) throws p {
        try {
            final o jsonObject = jsonElement.k();
            // Checks run in this order and the first present key wins, e.g. an object with both
            // "invitees" and "text" becomes RoomInviteInteractionContents. Reordering changes
            // results for such objects.
            if (jsonObject.b(RoomContentsType.INVITEES.getValue()) != null) {
                return jsonDeserializationContext.a(jsonElement, RoomInviteInteractionContents.class);
            } else if (jsonObject.b(RoomContentsType.TEXT.getValue()) != null) {
                return jsonDeserializationContext.a(jsonElement, RoomTextInteractionContents.class);
            } else if (jsonObject.b(RoomContentsType.ATTACHMENTS.getValue()) != null) {
                return jsonDeserializationContext.a(jsonElement, RoomAttachmentInteractionContents.class);
            } else if (jsonObject.b(RoomContentsType.SUBJECT.getValue()) != null) {
                return jsonDeserializationContext.a(jsonElement, RoomSubjectInteractionContents.class);
            } else if (jsonObject.b(RoomContentsType.USER_ID.getValue()) != null) {
                return jsonDeserializationContext.a(jsonElement, UserIdInteractionContents.class);
            } else if (jsonObject.b(RoomContentsType.ROLES.getValue()) != null) {
                return jsonDeserializationContext.a(jsonElement, RoomRoleInteractionContents.class);
            } else if (jsonObject.toString().equals("{}")) {
                // An empty object yields no contents
                return null;
            } else {
                throw new p("Unresolvable room contents item type");
            }

        } catch (final Exception e) {
            // Both the unmatched case and any failure while mapping leave as p with this message.
            throw new p("Unresolvable room contents item type", e);
        }
    }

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
