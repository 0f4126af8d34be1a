/*
 * Dagger-style factory that builds a FileAttachmentConfigUpdater from three providers. Each get or
 * newInstance call pulls fresh values from the providers and returns a new updater, so nothing is
 * cached here. create is a static shortcut for the constructor.
 */
package com.cytaza.chime.auth.utils;

import android.content.SharedPreferences;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.client.ChimeService;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FileAttachmentConfigUpdaterFactory implements Factory {
    private final Provider<ChimeService> sdkClientProvider;

    private final Provider<SharedPreferences> preferencesProvider;

    private final Provider<Logger2> loggerProvider;

    @Override
    public Object get() {
        // Delegates to newInstance, so the untyped Factory interface yields a
        // FileAttachmentConfigUpdater.
        return newInstance();
    }

    public FileAttachmentConfigUpdaterFactory(
            Provider<ChimeService> sdkClientProvider,
            Provider<SharedPreferences> preferencesProvider,
            Provider<Logger2> loggerProvider) {
        // These asserts run only when Java assertions are enabled. Otherwise a null provider is
        // accepted here and throws NullPointerException later, in newInstance.
        assert sdkClientProvider != null;
        this.sdkClientProvider = sdkClientProvider;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    public FileAttachmentConfigUpdater newInstance() {
        return new FileAttachmentConfigUpdater(
                sdkClientProvider.get(),
                preferencesProvider.get(),
                loggerProvider.get());
    }

    public static Factory<FileAttachmentConfigUpdater> create(
            Provider<ChimeService> sdkClientProvider,
            Provider<SharedPreferences> preferencesProvider,
            Provider<Logger2> loggerProvider) {
        return new FileAttachmentConfigUpdaterFactory(sdkClientProvider, preferencesProvider, loggerProvider);
    }
}
