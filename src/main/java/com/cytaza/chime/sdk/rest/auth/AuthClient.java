/*
 * Holds one process-wide AuthApi, built from the shared Retrofit instance in RetrofitProvider.
 */
package com.cytaza.chime.sdk.rest.auth;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class AuthClient {
    private static AuthClient instance;
    private final Retrofit retrofit;
    private final AuthApi api;

    /**
     * This delegates to RetrofitProvider, which is also a singleton, so the endpoint, token and
     * log level come from whichever caller builds it first.
     */
    private AuthClient(String endpoint, String auth, HttpLoggingInterceptor.Level level) {
        retrofit = RetrofitProvider.getInstance(endpoint, auth, level).getRetrofit();
        api = retrofit.create(AuthApi.class);
    }

    /**
     * Only the first call's arguments are used; later calls with a different endpoint or token
     * still get the original client.
     */
    public static synchronized AuthClient getInstance(String endpoint, String authToken, HttpLoggingInterceptor.Level level) {
        if (instance == null) {
            instance = new AuthClient(endpoint, authToken, level);
        }
        return instance;
    }

    public AuthApi getApi() {
        return api;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
