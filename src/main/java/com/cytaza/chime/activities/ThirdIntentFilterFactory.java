/*
 * Supplies the IntentFilter built by VidyoActivity.VidyoModule.provideRelayFilter, calling the
 * module on every get() and throwing NullPointerException on a null result.
 */
package com.cytaza.chime.activities;

import android.content.IntentFilter;
import dagger.internal.Factory;

public final class ThirdIntentFilterFactory implements Factory<IntentFilter> {
    private final VidyoActivity.VidyoModule module;

    @Override
    public IntentFilter get() {
        return provideFilter();
    }

    public ThirdIntentFilterFactory(VidyoActivity.VidyoModule module) {
        assert module != null;
        this.module = module;
    }

    public IntentFilter provideFilter() {
        // Several factories share the IntentFilter type, and this module method is the only thing
        // that sets this factory apart from them.
        IntentFilter filter = module.provideRelayFilter();
        if (filter == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return filter;
    }

    public static Factory<IntentFilter> create(VidyoActivity.VidyoModule module) {
        return new ThirdIntentFilterFactory(module);
    }
}
