package com.cytaza.chime.sdk.rest.identity;

import com.cytaza.chime.sdk.network.RequestHeaders;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;

/**
 * OkHttp interceptor for attaching BASIC auth parameters to outgoing requests.
 *
 * Identity Server uses BASIC auth for some its services, so this
 * class is responsible for building the interceptor for those services.
 */
public class BasicAuthInterceptor {
    private static BasicAuthInterceptor instance = null;
    private final Interceptor interceptor;

    /**
     * Process-wide singleton: only the first call's credentials are kept, and later arguments are
     * ignored.
     */
    public synchronized static BasicAuthInterceptor getInstance(String basicEncodedAuth) {
        if (null == instance) {
            instance = new BasicAuthInterceptor(basicEncodedAuth);
        }
        return instance;
    }

    private BasicAuthInterceptor(final String basicEncodedAuth) {
        this.interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();

                // basicEncodedAuth goes after "Basic " exactly as given, so it must already be
                // encoded.
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("Authorization", "Basic "+basicEncodedAuth);

                // The shared SDK headers are added to every request that passes through this
                // interceptor.
                RequestHeaders.addHeaders(requestBuilder);

                Request request = requestBuilder
                        .method(original.method(), original.body())
                        .build();

                return chain.proceed(request);
            }
        };
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }
}
