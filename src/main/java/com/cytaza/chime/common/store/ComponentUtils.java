/*
 * Pulls a component out of any object that implements the injection Provider and casts it to the
 * requested class; componentClass.cast throws ClassCastException when the provided object has
 * another type, and a non-Provider argument raises IllegalArgumentException.
 */
package com.cytaza.chime.common.store;

import com.cytaza.chime.common.injection.Provider;

public class ComponentUtils {

    public static <C> C getComponent(Object object, Class<C> componentClass) {
        if (object instanceof Provider) {
            return getComponent((Provider)object, componentClass);
        }
        throw new IllegalArgumentException("Can't get component of object that does not implement HasComponent.");
    }

    public static <C> C getComponent(Provider provider, Class<C> componentClass) {
        return componentClass.cast(provider.get());
    }

}
