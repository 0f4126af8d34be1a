package com.cytaza.chime.sdk.deserializers;

import com.google.b.j;
import com.google.b.k;
import com.google.b.l;
import com.google.b.p;
import com.cytaza.chime.sdk.models.response.AbstractChimeServiceErrorResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceChatPartnerDeactivatedResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceConflictResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceParticipantLimitResponse;
import com.cytaza.chime.sdk.models.response.ChimeServiceUnauthorizedResponse;
import com.cytaza.chime.sdk.models.response.GenericChimeServiceErrorResponse;

import java.lang.reflect.Type;

/**
 * Picks a concrete error response class from the nested body.error string.
 */
public class ChimeServiceErrorDeserializer implements k {

    @Override
    public Object b(l json, Type typeOfT, j context) throws p {
        return parseErrorResponse(json, typeOfT, context);
    }

    public AbstractChimeServiceErrorResponse parseErrorResponse(final l jsonElement, final Type type, final j jsonDeserializationContext) throws p {
        try {
            // The error code sits under "body", not at the top level, e.g.
            // {"body":{"error":"conflict"}} selects ChimeServiceConflictResponse.
            final String error = jsonElement.k().c("body").b("error").b();
            // Each constant is compared against the code, so a null code falls through to
            // GenericChimeServiceErrorResponse, as does any unlisted string.
            return ChimeErrorType.CONFLICT.getValue().equals(error)
                ? jsonDeserializationContext.a(jsonElement, ChimeServiceConflictResponse.class)
                : ChimeErrorType.USER_DEACTIVATED.getValue().equals(error)
                    ? jsonDeserializationContext.a(jsonElement, ChimeServiceChatPartnerDeactivatedResponse.class)
                    : ChimeErrorType.PARTICIPANT_LIMIT.getValue().equals(error)
                        ? jsonDeserializationContext.a(jsonElement, ChimeServiceParticipantLimitResponse.class)
                        : ChimeErrorType.UNAUTHORIZED.getValue().equals(error)
                            ? jsonDeserializationContext.a(jsonElement, ChimeServiceUnauthorizedResponse.class)
                            : jsonDeserializationContext.a(jsonElement, GenericChimeServiceErrorResponse.class);
        } catch (final Exception e) {
            // Any failure while reading or mapping surfaces as p with the cause kept.
            throw new p("Unresolvable error response", e);
        }
    }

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
