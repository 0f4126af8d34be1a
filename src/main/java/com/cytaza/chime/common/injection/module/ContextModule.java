package com.cytaza.chime.common.injection.module;

import android.content.Context;

/**
 * Holds one Context fixed at construction and returns it unchanged from getContext2, which
 * ContextFactory calls.
 */
public class ContextModule {
    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public Context getContext2() {
        return context;
    }
}
