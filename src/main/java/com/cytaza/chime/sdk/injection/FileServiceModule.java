/*
 * Builds the Retrofit stack for the file service and the FileService interface on top of it. The
 * base URL comes from an Android string resource, and requests pass an AuthorizationInterceptor
 * and then an HTTP logger. Bodies are converted with the Gson from GsonProvider, and calls are
 * adapted by JiveWRestCallAdapterFactory.
 */
package com.cytaza.chime.sdk.injection;

import android.app.Application;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.sdk.R;
import com.cytaza.chime.sdk.network.GsonProvider;
import com.cytaza.chime.sdk.interceptors.AuthorizationInterceptor;
import com.cytaza.chime.sdk.interceptors.TokenProvider;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.rest.jivew.JiveWRestCallAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This module adds support for retrofit and the jivew fileservice.
 */
public class FileServiceModule {

    Retrofit createFileServiceRetrofit(Application application, LogSettings logSettings, TokenProvider tokenProvider) {

        String endpoint = application.getString(R.string.jivew_fileservice_endpoint);

        // Setup http logging at the configured level
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(logSettings.getHttpLogLevel());

        // OkHttp runs application interceptors in the order they are added, so the logger sees
        // each request after AuthorizationInterceptor has handled it.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new AuthorizationInterceptor(tokenProvider))
                .addInterceptor(httpLoggingInterceptor)
                .build();

        // Retrofit rejects a malformed base URL, or one whose path does not end in a slash, so a
        // bad resource value fails here when the client is built.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getInstance().getGson()))
                .addCallAdapterFactory(new JiveWRestCallAdapterFactory())
                .baseUrl(endpoint)
                .client(okHttpClient)
                .build();
    }

    FileService createFileServiceApi(Retrofit retrofit) {
        return retrofit.create(FileService.class);
    }
}
