/*
 * Picks a concrete subclass of T from the JSON object's "type" string and hands the same element
 * back to the Gson context to build it. Subclasses supply the type table and the fallback class.
 * Any failure, including a missing "type", leaves as a JsonParseException.
 */
package com.cytaza.chime.sdk.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class AbstractTypeMappedDeserializer<T> implements JsonDeserializer<T> {

    /**
     * Filled during superclass construction, so a subclass's getTypeMap runs before the subclass's
     * own fields are set and must not read them.
     */
    protected final Map<String, Class<? extends T>> typeMap = getTypeMap();

    protected abstract Map<String, Class<? extends T>> getTypeMap();

    protected abstract Class<? extends T> getDefaultClass();

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            final String type = json.getAsJsonObject().get("type").getAsString();

            final Class<? extends T> messageClass;

            synchronized (typeMap) {
                if (typeMap.containsKey(type)) {
                    messageClass = typeMap.get(type);
                } else {
                    messageClass = getDefaultClass();
                }
            }
            return context.deserialize(json, messageClass);

        } catch (final Exception e) {
            throw new JsonParseException("Unknown message type", e);
        }
    }
}
