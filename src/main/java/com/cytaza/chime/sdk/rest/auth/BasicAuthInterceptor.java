/*
 * Wraps an OkHttp interceptor that adds a Basic Authorization header and the headers from
 * RequestHeaders to each outgoing request. The token is fixed when the single instance is first
 * created.
 */
package com.cytaza.chime.sdk.rest.auth;

import com.cytaza.chime.sdk.network.RequestHeaders;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class BasicAuthInterceptor {
    private static BasicAuthInterceptor instance;
    private final Interceptor interceptor;

    /**
     * The token is captured by the anonymous interceptor, so it cannot be changed after
     * construction.
     */
    private BasicAuthInterceptor(final String authToken) {
        this.interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // addHeader appends, so if the request already carries an Authorization header,
                // both are sent.
                builder.addHeader("Authorization", "Basic " + authToken);
                RequestHeaders.addHeaders(builder);
                // Rebuilding with the original method and body keeps POST payloads intact while
                // applying the added headers.
                return chain.proceed(builder.method(request.method(), request.body()).build());
            }
        };
    }

    /**
     * Once created, the instance keeps its first token; later calls with a different token get the
     * original interceptor.
     */
    public static synchronized BasicAuthInterceptor getInstance(String authToken) {
        if (instance == null) {
            instance = new BasicAuthInterceptor(authToken);
        }
        return instance;
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }
}
