/*
 * Holds one process-wide Gson instance, created lazily by the synchronized getInstance and
 * configured once in the private constructor. Callers such as ChimeSocket reach it through
 * getInstance().getGson() and reuse it, which works because a Gson instance is thread-safe.
 */
package com.cytaza.chime.sdk.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cytaza.chime.sdk.deserializers.AuthErrorResponseDeserializer;
import com.cytaza.chime.sdk.deserializers.ChimeMessageDeserializer;
import com.cytaza.chime.sdk.deserializers.DateTypeAdapter;
import com.cytaza.chime.sdk.deserializers.IdentityOAuthErrorDeserializer;
import com.cytaza.chime.sdk.deserializers.InteractionBodyDeserializer;
import com.cytaza.chime.sdk.deserializers.RoomContentsDeserializer;
import com.cytaza.chime.sdk.deserializers.RoomReceiptDeserializer;
import com.cytaza.chime.sdk.deserializers.ChimeServiceErrorDeserializer;
import com.cytaza.chime.sdk.models.body.InteractionBody;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.IdentityOAuthErrorResponsePayload;
import com.cytaza.chime.sdk.models.response.AbstractChimeServiceErrorResponse;
import com.cytaza.chime.sdk.models.response.RoomInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomReceipt;

import java.util.Date;

public class GsonProvider {

    /**
     * getInstance assigns it when it is null; because it is protected, code in the same package
     * can also read or replace it.
     */
    protected static GsonProvider instance;

    private final Gson gson;

    private GsonProvider() {
        // Field names map to snake case, e.g. a field externalId reads and writes the JSON key
        // external_id. Each adapter is bound to exactly its class through registerTypeAdapter, so
        // subclasses of those types are not covered by it.
        gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .registerTypeAdapter(ChimeMessage.class, new ChimeMessageDeserializer())
                .registerTypeAdapter(RoomInteractionContents.class, new RoomContentsDeserializer())
                .registerTypeAdapter(InteractionBody.class, new InteractionBodyDeserializer())
                .registerTypeAdapter(RoomReceipt.class, new RoomReceiptDeserializer())
                .registerTypeAdapter(AbstractChimeServiceErrorResponse.class, new ChimeServiceErrorDeserializer())
                .registerTypeAdapter(AuthErrorResponsePayload.class, new AuthErrorResponseDeserializer())
                .registerTypeAdapter(IdentityOAuthErrorResponsePayload.class, new IdentityOAuthErrorDeserializer())
                .create();
    }

    /**
     * Being synchronized makes the null check and the creation atomic, so concurrent first callers
     * still get a single instance.
     */
    public static synchronized GsonProvider getInstance() {
        if (instance == null) {
            instance = new GsonProvider();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
