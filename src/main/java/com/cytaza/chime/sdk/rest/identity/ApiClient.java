/*
 * Builds one process-wide pair of Retrofit instances for the Identity server and hands out service
 * proxies from them. Both instances share a single OkHttp client that adds Basic credentials and
 * logging to each request. Call getInstance first: the arguments of its first call fix the
 * configuration, and later calls reuse it.
 */
package com.cytaza.chime.sdk.rest.identity;

import android.util.Base64;

import com.google.common.collect.Maps;

import com.cytaza.chime.sdk.network.GsonProvider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * API Client for creating a RESTful client for making Identity and OAuth related calls.
 * This class maintains separate Retrofit instances for the Identity auth and OAuth call types,
 * sharing one HTTP client.
 */
public class ApiClient {
    private static ApiClient instance = null;

    private final Map<Class, Object> cache = Maps.newHashMap();

    private final Retrofit identityRetrofit;
    private final Retrofit oauthRetrofit;

    /**
     * Creates the single instance lazily under the class lock. Arguments passed to any later call
     * are ignored, so the base URL, credentials and logging level cannot change once set.
     */
    public synchronized static ApiClient getInstance(String baseUrl, String username, String password, HttpLoggingInterceptor.Level tokenProvider) {
        if (null == instance) {
            instance = new ApiClient(baseUrl, username, password, tokenProvider);
        }
        return instance;
    }

    private ApiClient(String baseUrl, String username, String password, HttpLoggingInterceptor.Level tokenProvider) {

        // NO_WRAP keeps the Base64 text on one line so it can serve as a header value.
        // BasicAuthInterceptor is itself a singleton, so only the credentials first passed to it
        // take effect.
        String credentials = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(tokenProvider);

        // Interceptors run in the order they are added, so the logging interceptor sees each
        // request after the Authorization and shared headers are in place.
        final OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(BasicAuthInterceptor.getInstance(credentials).getInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();

        oauthRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getInstance().getGson()))
                .addCallAdapterFactory(new IdentityOAuthCallAdapterFactory())
                .baseUrl(baseUrl)
                .client(client)
                .build();

        // Differs from the OAuth instance only in its call adapter factory, which accepts
        // IdentityAuthCall return types alone.
        identityRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getInstance().getGson()))
                .addCallAdapterFactory(new IdentityAuthCallAdapterFactory())
                .baseUrl(baseUrl)
                .client(client)
                .build();
    }

    public Retrofit getIdentityRetrofit() {
        return identityRetrofit;
    }
    public Retrofit getOAuthRetrofit() {
        return oauthRetrofit;
    }

    public <T> T createIdentityService(Class<? extends T> clazz) {
        return createService(clazz, identityRetrofit);
    }

    public <T> T createOAuthService(Class<? extends T> clazz) {
        return createService(clazz, oauthRetrofit);
    }

    /**
     * Synchronized so that two threads cannot both miss the cache and build separate proxies. The
     * cache is keyed by interface class alone and shared by both Retrofit instances, so whichever
     * instance first creates an interface supplies it to both public methods.
     */
    private synchronized <T> T createService(Class<? extends T> clazz, Retrofit retrofit) {
        T result;
        if (cache.containsKey(clazz)) {
            result = (T) cache.get(clazz);
        } else {
            result = retrofit.create(clazz);
            cache.put(clazz, result);
        }
        return result;
    }
}
