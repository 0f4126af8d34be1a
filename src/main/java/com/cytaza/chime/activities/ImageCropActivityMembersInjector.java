/*
 * Combines the injector for ChimeActivity's members with providers for a Logger2 and a SyncUtils,
 * so one injectMembers call prepares an ImageCropActivity, and create is the static entry point
 * that wires the three together.
 */
package com.cytaza.chime.activities;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sync.SyncUtils;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects ImageCropActivity: ChimeActivity members first, then logger and mimeTypeResolver.
 */
public final class ImageCropActivityMembersInjector
        implements MembersInjector<ImageCropActivity> {
    private final MembersInjector<ChimeActivity> baseInjector;
    private final Provider<Logger2> loggerProvider;
    private final Provider<SyncUtils> syncUtilsProvider;

    public ImageCropActivityMembersInjector(
            MembersInjector<ChimeActivity> baseInjector,
            Provider<Logger2> loggerProvider,
            Provider<SyncUtils> syncUtilsProvider) {
        // All three constructor arguments must be non-null; the assert statements check this only
        // when the JVM runs with assertions enabled.
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
        assert syncUtilsProvider != null;
        this.syncUtilsProvider = syncUtilsProvider;
    }

    @Override
    public void injectMembers(ImageCropActivity instance) {
        // A null target is rejected before the base injector or either provider is touched, so no
        // dependency is fetched for an instance that cannot receive it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Runs first so the ChimeActivity-level fields are in place before this class sets its own
        // two fields on the same object.
        baseInjector.injectMembers(instance);
        // Each provider's get() runs once per injection, so whether two activities share one
        // Logger2 depends on the provider passed in, not on this class.
        instance.logger = loggerProvider.get();
        // The SyncUtils value is stored in the field named mimeTypeResolver.
        instance.mimeTypeResolver = syncUtilsProvider.get();
    }

    public static MembersInjector<ImageCropActivity> create(
            MembersInjector<ChimeActivity> baseInjector,
            Provider<Logger2> loggerProvider,
            Provider<SyncUtils> syncUtilsProvider) {
        return new ImageCropActivityMembersInjector(baseInjector, loggerProvider, syncUtilsProvider);
    }
}
