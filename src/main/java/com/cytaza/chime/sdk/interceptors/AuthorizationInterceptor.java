package com.cytaza.chime.sdk.interceptors;

import com.google.a.a.s;
import com.cytaza.chime.sdk.network.RequestHeaders;

import e.ab;
import e.t;
import e.z;

import java.io.IOException;

public class AuthorizationInterceptor implements t {

    private TokenProvider tokenProvider;

    public AuthorizationInterceptor(final TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    public ab a(final t.a_2 chain) throws IOException {
        final z request = chain.a();

        final z.a_2 builder = request.e();
        final String token = tokenProvider.getToken();
        // The header, e.g. "Bearer abc" for token abc, is set only when s.b(token) is false; the
        // token is fetched anew per request.
        if (!s.b(token)) {
            builder.b("Authorization", "Bearer " + token);
        }

        RequestHeaders.addHeaders(builder);
        return chain.a(builder.a(request.b(), request.d()).a());
    }
}
