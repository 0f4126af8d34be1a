package com.cytaza.chime.sdk.interceptors;

import com.google.common.base.Strings;
import com.cytaza.chime.sdk.network.RequestHeaders;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;

public class AuthorizationInterceptor implements Interceptor {

    private TokenProvider tokenProvider;

    public AuthorizationInterceptor(final TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();

        final Request.Builder builder = request.newBuilder();
        final String token = tokenProvider.getToken();
        // The header, e.g. "Bearer abc" for token abc, is set only when Strings.isNullOrEmpty(token) is false; the
        // token is fetched anew per request.
        if (!Strings.isNullOrEmpty(token)) {
            builder.addHeader("Authorization", "Bearer " + token);
        }

        RequestHeaders.addHeaders(builder);
        return chain.proceed(builder.method(request.method(), request.body()).build());
    }
}
