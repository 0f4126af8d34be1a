package com.cytaza.chime.sdk.deserializers;

import com.google.b.j;
import com.google.b.k;
import com.google.b.l;
import com.google.b.p;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class AbstractTypeMappedDeserializer<T> implements k<T> {

    /**
     * Filled during base construction, before subclass fields are set, so getTypeMap must not rely
     * on subclass instance state.
     */
    protected final Map<String, Class<? extends T>> typeMap = getTypeMap();

    protected abstract Map<String, Class<? extends T>> getTypeMap();

    protected abstract Class<? extends T> getDefaultClass();

    @Override
    public T b(l json, Type typeOfT, j context) throws p {
        try {
            final String type = json.k().b("type").b();

            final Class<? extends T> messageClass;

            // Lookups on the shared map are serialized on the map itself.
            synchronized (typeMap) {
                if (typeMap.containsKey(type)) {
                    messageClass = typeMap.get(type);
                } else {
                    messageClass = getDefaultClass();
                }
            }
            return context.a(json, messageClass);

        } catch (final Exception e) {
            throw new p("Unknown message type", e);
        }
    }
}
