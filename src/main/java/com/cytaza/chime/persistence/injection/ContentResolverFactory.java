/*
 * Builds a ContentResolver on demand as a dagger Factory, passing the Application from its
 * provider to ContentResolverModule.
 */
package com.cytaza.chime.persistence.injection;

import android.app.Application;
import android.content.ContentResolver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContentResolverFactory implements Factory<ContentResolver> {
    private final ContentResolverModule module;

    private final Provider<Application> applicationProvider;

    public ContentResolverFactory(
            ContentResolverModule module, Provider<Application> applicationProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
        // stored and get then fails with a NullPointerException.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public ContentResolver get() {
        // Each call fetches the Application from the provider again and asks the module for a
        // resolver.
        ContentResolver resolver = module.provideContentResolver(applicationProvider.get());
        // A null resolver throws here, so callers never receive null from this factory.
        if (resolver == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return resolver;
    }

    public static Factory<ContentResolver> create(
            ContentResolverModule module, Provider<Application> applicationProvider) {
        return new ContentResolverFactory(module, applicationProvider);
    }
}
