package com.cytaza.chime.sdk.rest.identity;

import com.cytaza.chime.sdk.network.RequestHeaders;

import e.ab;
import e.t;
import e.z;

import java.io.IOException;

/**
 * OkHttp interceptor for attaching BASIC auth parameters to outgoing requests.
 *
 * Identity Server uses BASIC auth for some its services, so this
 * class is responsible for building the interceptor for those services.
 */
public class BasicAuthInterceptor {
    private static BasicAuthInterceptor instance = null;
    private final t interceptor;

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
        this.interceptor = new t() {
            @Override
            public ab a(t.a_2 chain) throws IOException {
                z original = chain.a();

                // basicEncodedAuth goes after "Basic " exactly as given, so it must already be
                // encoded.
                z.a_2 requestBuilder = original.e()
                        .b("Authorization", "Basic "+basicEncodedAuth);

                // The shared SDK headers are added to every request that passes through this
                // interceptor.
                RequestHeaders.addHeaders(requestBuilder);

                z request = requestBuilder
                        .a(original.b(), original.d())
                        .a();

                return chain.a(request);
            }
        };
    }

    public t getInterceptor() {
        return interceptor;
    }
}
