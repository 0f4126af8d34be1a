/*
 * toString returns the lowercase value, so string formatting yields "received" or "read".
 */
package com.cytaza.chime.sdk.client;

public enum ReceiptStatus {
    RECEIVED("received"),
    READ("read");

    public String value;

    ReceiptStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
