/*
 * Prepares an ImageViewActivity by running the ChimeActivity members injector and then setting its
 * downloadManager field from a provider.
 */
package com.cytaza.chime.activities;

import android.app.DownloadManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ImageViewActivityMembersInjector
        implements MembersInjector<ImageViewActivity> {
    private final MembersInjector<ChimeActivity> baseInjector;
    private final Provider<DownloadManager> downloadManagerProvider;

    public ImageViewActivityMembersInjector(
            MembersInjector<ChimeActivity> baseInjector,
            Provider<DownloadManager> downloadManagerProvider) {
        // Both arguments are required to be non-null; the asserts enforce this only when
        // assertions are enabled.
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert downloadManagerProvider != null;
        this.downloadManagerProvider = downloadManagerProvider;
    }

    @Override
    public void injectMembers(ImageViewActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Superclass members are injected first, so the ChimeActivity part of the instance is
        // complete before the DownloadManager is assigned.
        baseInjector.injectMembers(instance);
        // One DownloadManager is fetched from the provider for each injectMembers call.
        instance.downloadManager = downloadManagerProvider.get();
    }

    public static MembersInjector<ImageViewActivity> create(
            MembersInjector<ChimeActivity> baseInjector,
            Provider<DownloadManager> downloadManagerProvider) {
        return new ImageViewActivityMembersInjector(baseInjector, downloadManagerProvider);
    }
}
