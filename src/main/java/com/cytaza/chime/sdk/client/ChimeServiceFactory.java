/*
 * Dependency-injection factory that assembles a ChimeService from five providers. get() and
 * create() follow the same path, and newFactory is a static shorthand for the constructor.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * create() builds a new ChimeService on every call, calling get() on each of the five providers
 * afresh. Nothing is cached.
 */
public final class ChimeServiceFactory implements Factory {
    private final Provider<RoomsApi> roomApiProvider;
    private final Provider<ChatApi> interactionApiProvider;
    private final Provider<FileService> fileApiProvider;
    private final Provider<VidyoApi> ownerApiProvider;
    private final Provider<Logger2> loggerProvider;

    /**
     * Returns the raw Object required by the untyped Factory interface by delegating to create(),
     * so each injection gets a fresh ChimeService.
     */
    @Override
    public Object get() {
        return create();
    }

    public ChimeServiceFactory(
            Provider<RoomsApi> roomsApiProvider,
            Provider<ChatApi> chatApiProvider,
            Provider<FileService> fileServiceProvider,
            Provider<VidyoApi> vidyoApiProvider,
            Provider<Logger2> loggerProvider) {

        // These asserts run only when JVM assertions are enabled. Otherwise a null provider is
        // stored and fails only when create() calls get() on it.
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

    /**
     * Provider order must match the ChimeService constructor: rooms, chat, file, VidyoApi, logger.
     * A provider that itself builds new objects gives each service its own instances.
     */
    public ChimeService create() {
        return new ChimeService(
                roomApiProvider.get(),
                interactionApiProvider.get(),
                fileApiProvider.get(),
                ownerApiProvider.get(),
                loggerProvider.get());
    }

    /**
     * Gives the same result as calling the constructor directly.
     */
    public static Factory<ChimeService> newFactory(
            Provider<RoomsApi> roomsApiProvider,
            Provider<ChatApi> chatApiProvider,
            Provider<FileService> fileServiceProvider,
            Provider<VidyoApi> vidyoApiProvider,
            Provider<Logger2> loggerProvider) {

        return new com.cytaza.chime.sdk.client.ChimeServiceFactory(
                roomsApiProvider,
                chatApiProvider,
                fileServiceProvider,
                vidyoApiProvider,
                loggerProvider);
    }
}
