package com.cytaza.chime.sdk.client;

import com.cytaza.chime.common.log.Logger;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;

/**
 * create() builds a new ChimeService on every call, calling b() on each of the five providers
 * afresh. Nothing is cached.
 */
public final class ChimeServiceFactory implements a.a.b_2 {
    private final c.a.a_2<RoomsApi> roomApiProvider;
    private final c.a.a_2<ChatApi> interactionApiProvider;
    private final c.a.a_2<FileService> fileApiProvider;
    private final c.a.a_2<VidyoApi> ownerApiProvider;
    private final c.a.a_2<Logger> loggerProvider;

    @Override
    public Object b() {
        return create();
    }

    public ChimeServiceFactory(
            c.a.a_2<RoomsApi> roomsApiProvider,
            c.a.a_2<ChatApi> chatApiProvider,
            c.a.a_2<FileService> fileServiceProvider,
            c.a.a_2<VidyoApi> vidyoApiProvider,
            c.a.a_2<Logger> loggerProvider) {

        // These asserts run only when assertions are enabled. Otherwise a null provider fails
        // later, inside create().
        assert roomsApiProvider != null;
        this.roomApiProvider = roomsApiProvider;
        assert chatApiProvider != null;
        this.interactionApiProvider = chatApiProvider;
        assert fileServiceProvider != null;
        this.fileApiProvider = fileServiceProvider;
        assert vidyoApiProvider != null;
        this.ownerApiProvider = vidyoApiProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    public ChimeService create() {
        return new ChimeService(
                roomApiProvider.b(),
                interactionApiProvider.b(),
                fileApiProvider.b(),
                ownerApiProvider.b(),
                loggerProvider.b());
    }

    /**
     * Static entry point, equivalent to calling the constructor.
     */
    public static a.a.b_2<ChimeService> newFactory(
            c.a.a_2<RoomsApi> roomsApiProvider,
            c.a.a_2<ChatApi> chatApiProvider,
            c.a.a_2<FileService> fileServiceProvider,
            c.a.a_2<VidyoApi> vidyoApiProvider,
            c.a.a_2<Logger> loggerProvider) {

        return new com.cytaza.chime.sdk.client.ChimeServiceFactory(
                roomsApiProvider,
                chatApiProvider,
                fileServiceProvider,
                vidyoApiProvider,
                loggerProvider);
    }
}
