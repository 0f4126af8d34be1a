/*
 * Adds a JSON Accept header, the current userAgent and a fresh random X-Correlation-Id to a
 * request builder; userAgent is mutable and is read on every call.
 */
package com.cytaza.chime.sdk.network;

import okhttp3.Request;

import java.util.UUID;

public class RequestHeaders {

    public static String userAgent = "Chime ClientType/Android";

    public static void addHeaders(Request.Builder originalRequestBuilder) {
        originalRequestBuilder.addHeader("Accept", "application/json");
        originalRequestBuilder.addHeader("User-Agent", userAgent);
        originalRequestBuilder.addHeader("X-Correlation-Id", UUID.randomUUID().toString());
    }
}
