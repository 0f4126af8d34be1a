/*
 * Minimal supplier contract: get() returns an instance of the type parameter C.
 */
package com.cytaza.chime.common.injection;

public interface Provider<C> {
    C get();
}
