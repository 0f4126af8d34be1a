package com.cytaza.chime.persistence.injection;

import android.app.Application;
import android.content.ContentResolver;

/**
 * Each call to get() asks the module again; this class holds no resolver between calls.
 */
public final class ContentResolverFactory implements a.a.b_2<ContentResolver> {
    private final ContentResolverModule module;

    private final c.a.a_2<Application> applicationProvider;

    /**
     * The asserts run only when assertions are enabled; otherwise a null argument fails later, on
     * the first get().
     */
    public ContentResolverFactory(
            ContentResolverModule module, c.a.a_2<Application> applicationProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public ContentResolver b() {
        return get();
    }

    /**
     * Throws NullPointerException rather than handing out a null resolver.
     */
    public ContentResolver get() {
        ContentResolver resolver = module.provideContentResolver(applicationProvider.b());
        if (resolver == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return resolver;
    }

    public static a.a.b_2<ContentResolver> create(
            ContentResolverModule module, c.a.a_2<Application> applicationProvider) {
        return new ContentResolverFactory(module, applicationProvider);
    }
}
