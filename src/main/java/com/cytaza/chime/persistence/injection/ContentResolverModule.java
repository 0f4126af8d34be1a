/*
 * Supplies the given Application's ContentResolver to ContentResolverFactory, which calls this
 * package-private method.
 */
package com.cytaza.chime.persistence.injection;

import android.app.Application;
import android.content.ContentResolver;

public class ContentResolverModule {
    ContentResolver provideContentResolver(final Application application) {
        return application.getContentResolver();
    }
}
