/*
 * Builds the one shared Retrofit instance used for auth calls. Its OkHttp client adds the basic
 * auth and request headers and then logs at the given level, and requests go through the Gson
 * converter and ChimeAuthCallAdapterFactory.
 */
package com.cytaza.chime.sdk.rest.auth;

import com.cytaza.chime.sdk.network.GsonProvider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    private static RetrofitProvider instance;
    private final Retrofit retrofit;

    /**
     * All three arguments are used only here, on first construction.
     */
    private RetrofitProvider(String endpoint, String auth, HttpLoggingInterceptor.Level level) {
        //create an instance of OkHttpClient
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(level);

        // Application interceptors run in the order they are added, so the logging interceptor
        // sees the headers the auth interceptor has already added.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(BasicAuthInterceptor.getInstance(auth).getInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();

        // The shared Gson from GsonProvider decodes both success bodies and the
        // AuthErrorResponsePayload error bodies. baseUrl rejects a malformed endpoint by throwing.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getInstance().getGson()))
                .addCallAdapterFactory(new ChimeAuthCallAdapterFactory())
                .baseUrl(endpoint)
                .client(client)
                .build();
    }

    /**
     * Only the first caller's endpoint, token and level take effect; later calls get the same
     * instance.
     */
    public static synchronized RetrofitProvider getInstance(String endpoint, String authToken, HttpLoggingInterceptor.Level level) {
        if (instance == null) {
            instance = new RetrofitProvider(endpoint, authToken, level);
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
