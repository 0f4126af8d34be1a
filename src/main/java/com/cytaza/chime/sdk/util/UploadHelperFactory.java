/*
 * A Dagger factory that builds an UploadHelper from a ContentResolver provider and a Logger2
 * provider.
 */
package com.cytaza.chime.sdk.util;

import android.content.ContentResolver;

import com.cytaza.chime.common.log.Logger2;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UploadHelperFactory implements Factory<UploadHelper> {

    private final Provider<ContentResolver> contextProvider;

    private final Provider<Logger2> loggerProvider;

    public UploadHelperFactory(Provider<ContentResolver> contextProvider,
                               Provider<Logger2> loggerProvider) {
        // These checks run only when assertions are enabled; otherwise a null provider goes
        // unnoticed until get().
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public UploadHelper get() {
        return create();
    }

    /**
     * Each call fetches fresh values from both providers and returns a new UploadHelper, so
     * helpers and their OkHttp clients are not shared.
     */
    public UploadHelper create() {
        return new UploadHelper(contextProvider.get(), loggerProvider.get());
    }

    public static Factory<UploadHelper> newFactory(
            Provider<ContentResolver> contextProvider, Provider<Logger2> loggerProvider) {
        return new UploadHelperFactory(contextProvider, loggerProvider);
    }
}
