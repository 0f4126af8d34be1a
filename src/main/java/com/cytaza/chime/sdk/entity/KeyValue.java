/*
 * Immutable pair of strings, each set once in the constructor; neither is checked, so either may
 * be null.
 */
package com.cytaza.chime.sdk.entity;

public class KeyValue {

    public KeyValue(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public final String key;
    public final String value;
}
