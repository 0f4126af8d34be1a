/*
 * Dagger factory that builds AttachmentHelper instances from three Providers. Each get() call
 * creates a new helper and wraps every provider in a DoubleCheckLazy, so the helper asks a
 * provider for its dependency only on first use and reuses that value afterwards.
 */
package com.cytaza.chime.utils;

import android.content.ContentResolver;
import android.webkit.MimeTypeMap;

import com.cytaza.chime.common.log.Logger2;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.DoubleCheckLazy;

public final class AttachmentHelperFactory implements Factory<AttachmentHelper> {
    private final Provider<MimeTypeMap> mimeTypeMapProvider;

    private final Provider<ContentResolver> contentResolverProvider;

    private final Provider<Logger2> loggerProvider;

    public AttachmentHelperFactory(Provider<MimeTypeMap> mimeTypeMapProvider,
                                   Provider<ContentResolver> contentResolverProvider,
                                   Provider<Logger2> loggerProvider) {
        // These null checks run only when the JVM has assertions enabled.
        assert mimeTypeMapProvider != null;
        this.mimeTypeMapProvider = mimeTypeMapProvider;
        assert contentResolverProvider != null;
        this.contentResolverProvider = contentResolverProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public AttachmentHelper get() {
        // New Lazy wrappers are made on every call, so each helper caches its own first value from
        // each provider.
        return new AttachmentHelper(
                DoubleCheckLazy.create(mimeTypeMapProvider),
                DoubleCheckLazy.create(contentResolverProvider),
                DoubleCheckLazy.create(loggerProvider));
    }

    /**
     * Static entry point that returns the same kind of factory the constructor builds.
     */
    public static Factory<AttachmentHelper> create(Provider<MimeTypeMap> mimeTypeMapProvider,
                                                   Provider<ContentResolver> contentResolverProvider,
                                                   Provider<Logger2> loggerProvider) {
        return new AttachmentHelperFactory(mimeTypeMapProvider, contentResolverProvider, loggerProvider);
    }
}
