/*
 * Declares what a Chime SDK dependency graph exposes on top of AppComponent. That is the
 * ChimeService, RoomsApi, ChatApi, FileService and VidyoApi, plus the three Retrofit instances
 * they are built from.
 */
package com.cytaza.chime.sdk.injection;

import com.cytaza.chime.common.injection.AppComponent;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;

import retrofit2.Retrofit;

/**
 * This class is a central injection point for all Chime SDK components.
 */
public interface ChimeServiceComponent extends AppComponent {
    ChimeService chimeService();
    RoomsApi roomsApi();
    ChatApi chatApi();
    FileService fileService();
    VidyoApi vidyoApi();
    /**
     * The three Retrofit accessors share one return type and differ only by method name.
     */
    Retrofit serviceRetrofit();
    Retrofit chatRetrofit();
    Retrofit fileServiceRetrofit();
}
