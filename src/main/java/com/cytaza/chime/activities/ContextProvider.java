/*
 * Supplies a Context from ChimeActivity.ActivityModule.provideContext on each get(), and throws
 * NullPointerException if the module returns null.
 */
package com.cytaza.chime.activities;

import android.content.Context;
import dagger.internal.Factory;

public final class ContextProvider implements Factory<Context> {
    private final ChimeActivity.ActivityModule module;

    @Override
    public Context get() {
        return provideContext();
    }

    public ContextProvider(ChimeActivity.ActivityModule module) {
        assert module != null;
        this.module = module;
    }

    public Context provideContext() {
        // The module returns its enclosing ChimeActivity, so the injected Context is the activity
        // itself and lives only as long as that activity.
        Context context = module.provideContext();
        if (context == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return context;
    }

    public static Factory<Context> create(ChimeActivity.ActivityModule module) {
        return new ContextProvider(module);
    }
}
