/*
 * Turns an authentication error JSON object into a typed payload. The "error" string is looked up
 * in a static table built from the nested enum's wire values, and Gson's context then deserializes
 * the same JSON into the chosen class. Codes missing from the table fall back to
 * GenericErrorResponsePayload. Any failure along the way surfaces as a JsonParseException that
 * includes the raw JSON text.
 */
package com.cytaza.chime.sdk.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.BlacklistedEmailErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.DeactivatedUserEmailResponsePayload;
import com.cytaza.chime.sdk.models.payloads.GenericErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.InvalidEmailErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.InvalidGrantErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.ServerErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.UnsupportedClientErrorResponsePayload;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AuthErrorResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json,
                              Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
        return parseAuthError(json, typeOfT, context);
    }

    public AuthErrorResponsePayload parseAuthError(JsonElement json,
                                                   Type typeOfT,
                                                   JsonDeserializationContext context) throws JsonParseException {
        AuthErrorResponsePayload error;
        try {
            // A non-object input throws in getAsJsonObject. A missing "error" key makes get return
            // null, so getAsString throws. Both cases reach the catch below.
            String code = json.getAsJsonObject().get("error").getAsString();
            // typeOfT is ignored, and the target class comes only from the code. For example,
            // {"error":"invalid_grant"} is read as InvalidGrantErrorResponsePayload.
            error = context.deserialize(json, errorClassForCode(code));
        } catch (Exception e) {
            throw new JsonParseException("Unresolvable error response " + json, e);
        }
        return error;
    }

    private Class errorClassForCode(String code) {
        return errorClassesByCode.containsKey(code) ? errorClassesByCode.get(code) : GenericErrorResponsePayload.class;
    }

    /**
     * Filled once when the class loads. The keys are the enum's wire strings, so changing a value
     * in the enum changes which JSON codes match.
     */
    private static Map<String, Class> errorClassesByCode = new HashMap<String, Class>() {{
        put(AuthErrorType.DEACTIVATED_USER.getValue(), DeactivatedUserEmailResponsePayload.class);
        put(AuthErrorType.BLACKLISTED_EMAIL.getValue(), BlacklistedEmailErrorResponsePayload.class);
        put(AuthErrorType.INVALID_EMAIL.getValue(), InvalidEmailErrorResponsePayload.class);
        put(AuthErrorType.UNSUPPORTED_CLIENT.getValue(), UnsupportedClientErrorResponsePayload.class);
        put(AuthErrorType.SERVER_ERROR.getValue(), ServerErrorResponsePayload.class);
        put(AuthErrorType.INVALID_GRANT.getValue(), InvalidGrantErrorResponsePayload.class);
    }};

    /**
     * The constant names differ from what is sent on the wire. For example, BLACKLISTED_EMAIL is
     * matched by "forbidden" and INVALID_EMAIL by "invalid_request".
     */
    enum AuthErrorType {

      DEACTIVATED_USER("deactivated"),
      BLACKLISTED_EMAIL("forbidden"),
      INVALID_EMAIL("invalid_request"),
      UNSUPPORTED_CLIENT("unsupported_client"),
      SERVER_ERROR("server_error"),
      INVALID_GRANT("invalid_grant");

      String value;

      AuthErrorType(String value) {
        this.value = value;
      }

      public String getValue() {
        return value;
      }
    }
}
