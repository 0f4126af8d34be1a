/*
 * Maps an identity OAuth error response to a payload class chosen by its top-level "error" string,
 * and uses the generic identity error payload for unlisted values. A static table, built once when
 * the class loads, links each OAuthErrorType string to its class. parseOAuthErrorResponse looks
 * the string up through getPayloadClass and then lets the Gson context build that class from the
 * full element. Any failure is rethrown as JsonParseException.
 */
package com.cytaza.chime.sdk.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.cytaza.chime.sdk.models.payloads.UnsupportedClientErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.AccessDeniedResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.GenericIdentityOAuthErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.IdentityOAuthErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.InvalidGrantErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.ServerErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.TemporarilyUnavailableErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.UnauthorizedClientErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.UnsupportedResponseTypeErrorResponsePayload;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class IdentityOAuthErrorDeserializer implements JsonDeserializer {
    /**
     * Built with an anonymous HashMap subclass initializer and only read afterwards in this class.
     * Keys are the exact wire strings, so lookups are case-sensitive.
     */
    private static Map<String, Class> payloadClasses = new HashMap<String, Class>() {{
        put(OAuthErrorType.ACCESS_DENIED.getValue(), AccessDeniedResponsePayload.class);
        put(OAuthErrorType.INVALID_GRANT.getValue(), InvalidGrantErrorResponsePayload.class);
        put(OAuthErrorType.SERVER_ERROR.getValue(), ServerErrorResponsePayload.class);
        put(OAuthErrorType.UNSUPPORTED_CLIENT.getValue(), UnsupportedClientErrorResponsePayload.class);
        put(OAuthErrorType.UNAUTHORIZED_CLIENT.getValue(), UnauthorizedClientErrorResponsePayload.class);
        put(OAuthErrorType.UNSUPPORTED_RESPONSE_TYPE.getValue(), UnsupportedResponseTypeErrorResponsePayload.class);
        put(OAuthErrorType.TEMPORARILY_UNAVAILABLE.getValue(), TemporarilyUnavailableErrorResponsePayload.class);
    }};

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseOAuthErrorResponse(json, typeOfT, context);
    }

    public IdentityOAuthErrorResponsePayload parseOAuthErrorResponse(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        try {
            // A missing error member or an input that is not an object throws here and ends up in
            // the catch below.
            final String error = jsonElement.getAsJsonObject().get("error").getAsString();
            final Class klass = getPayloadClass(error);
            // The whole element is mapped, not just the error string; for example,
            // {"error":"invalid_grant"} becomes InvalidGrantErrorResponsePayload.
            return jsonDeserializationContext.deserialize(jsonElement, klass);
        } catch (final Exception e) {
            // The message embeds the element's JSON text to show which response could not be
            // resolved.
            throw new JsonParseException("Unresolvable error response " + jsonElement, e);
        }
    }

    private Class getPayloadClass(final String type) {
        // Unknown strings such as "invalid_request" fall back to
        // GenericIdentityOAuthErrorResponsePayload instead of failing.
        return payloadClasses.containsKey(type) ? payloadClasses.get(type) : GenericIdentityOAuthErrorResponsePayload.class;
    }

    enum OAuthErrorType {
        ACCESS_DENIED("access_denied"),
        INVALID_GRANT("invalid_grant"),
        SERVER_ERROR("server_error"),
        UNSUPPORTED_CLIENT("unsupported_client"),
        UNAUTHORIZED_CLIENT("unauthorized_client"),
        UNSUPPORTED_RESPONSE_TYPE("unsupported_response_type"),
        TEMPORARILY_UNAVAILABLE("temporarily_unavailable");

        String value;

        OAuthErrorType(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
