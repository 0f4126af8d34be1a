/*
 * Builds the Retrofit clients for two Chime endpoints and the REST interfaces on top of them.
 * createServiceRetrofit and createChatRetrofit read their base URLs from string resources and
 * share buildHttpClient and buildRetrofit. They differ only in that the chat client adds a
 * TimestampInterceptor. The TokenProvider reaches both the AuthorizationInterceptor on the OkHttp
 * side and ChimeRestCallAdapterFactory on the Retrofit side. The provide methods turn whatever
 * Retrofit they are given into RoomsApi, ChatApi or VidyoApi.
 */
package com.cytaza.chime.sdk.injection;

import android.app.Application;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.sdk.R;
import com.cytaza.chime.sdk.network.GsonProvider;
import com.cytaza.chime.sdk.interceptors.AuthorizationInterceptor;
import com.cytaza.chime.sdk.interceptors.TimestampInterceptor;
import com.cytaza.chime.sdk.interceptors.TokenProvider;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.ChimeRestCallAdapterFactory;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This module adds support for retrofit
 */
public class RetrofitModule {

    Retrofit createServiceRetrofit(Application application, LogSettings logSettings, TokenProvider tokenProvider) {
        String endpoint = application.getString(R.string.chime_rest_api_endpoint);
        OkHttpClient okHttpClient = buildHttpClient(logSettings, tokenProvider);
        return buildRetrofit(endpoint, okHttpClient, tokenProvider);
    }

    Retrofit createChatRetrofit(Application application, LogSettings logSettings, TokenProvider tokenProvider) {
        String endpoint = application.getString(R.string.chime_rest_chat_endpoint);
        // buildHttpClient places this interceptor after authorization and before logging, so the
        // logged request shows whatever it changes.
        OkHttpClient okHttpClient = buildHttpClient(logSettings, tokenProvider, new TimestampInterceptor());
        return buildRetrofit(endpoint, okHttpClient, tokenProvider);
    }

    /**
     * Each call creates a new ChimeRestCallAdapterFactory bound to the given TokenProvider and
     * fetches Gson from GsonProvider.getInstance().
     */
    protected Retrofit buildRetrofit(String baseUrl, OkHttpClient okHttpClient, TokenProvider tokenProvider) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getInstance().getGson()))
                .addCallAdapterFactory(new ChimeRestCallAdapterFactory(tokenProvider))
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
    }

    /**
     * Interceptor order is fixed: AuthorizationInterceptor first, then the extra interceptors in
     * argument order, then logging last. Calling with no extra interceptors gives an empty array,
     * not null, so the null check matters only when a caller passes an explicit null array.
     */
    protected OkHttpClient buildHttpClient(LogSettings logSettings, TokenProvider tokenProvider, Interceptor... interceptors) {
        // Setup http logging at the configured level
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(logSettings.getHttpLogLevel());

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new AuthorizationInterceptor(tokenProvider));

        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        return builder.addInterceptor(httpLoggingInterceptor).build();    }

    /**
     * The endpoint behind RoomsApi is set by the Retrofit the caller passes in; this module does
     * not choose it.
     */
    RoomsApi provideChatApi(Retrofit retrofit) {
        return retrofit.create(RoomsApi.class);
    }

    ChatApi provideServiceApi(Retrofit retrofit) {
        return retrofit.create(ChatApi.class);
    }

    VidyoApi provideConversationApi(Retrofit retrofit) {
        return retrofit.create(VidyoApi.class);
    }
}
