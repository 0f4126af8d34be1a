/*
 * Prepares a ShareActivity by running the ChimeActivity members injector and then giving the
 * activity two deferred handles, one over an AttachmentHelper provider and one over a SyncUtils
 * provider. The wrappers let the activity postpone building either helper until it first asks for
 * it. The static create method builds the injector from the three inputs.
 */
package com.cytaza.chime.activities;

import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AttachmentHelper;

import dagger.MembersInjector;
import dagger.internal.DoubleCheckLazy;
import javax.inject.Provider;

public final class ShareActivityMembersInjector implements MembersInjector<ShareActivity> {
    private final MembersInjector<ChimeActivity> baseInjector;
    private final Provider<AttachmentHelper> attachmentHelperProvider;
    private final Provider<SyncUtils> syncUtilsProvider;

    public ShareActivityMembersInjector(
            MembersInjector<ChimeActivity> baseInjector,
            Provider<AttachmentHelper> attachmentHelperProvider,
            Provider<SyncUtils> syncUtilsProvider) {
        // All three arguments must be non-null; the asserts check this only when assertions are
        // enabled.
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert attachmentHelperProvider != null;
        this.attachmentHelperProvider = attachmentHelperProvider;
        assert syncUtilsProvider != null;
        this.syncUtilsProvider = syncUtilsProvider;
    }

    @Override
    public void injectMembers(ShareActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base members go in first. Neither provider's get() is called in this method; each field
        // holds what DoubleCheckLazy.create returns for its provider.
        baseInjector.injectMembers(instance);
        // Both dependencies are injected lazily
        instance.fileInfoProvider = DoubleCheckLazy.create(attachmentHelperProvider);
        // For each field, the first Lazy.get() calls the wrapped provider and the result is
        // cached, so later get() calls on fileInfoProvider or cleanupProvider return the same
        // object for this activity.
        instance.cleanupProvider = DoubleCheckLazy.create(syncUtilsProvider);
    }

    public static MembersInjector<ShareActivity> create(
            MembersInjector<ChimeActivity> baseInjector,
            Provider<AttachmentHelper> attachmentHelperProvider,
            Provider<SyncUtils> syncUtilsProvider) {
        return new ShareActivityMembersInjector(
                baseInjector, attachmentHelperProvider, syncUtilsProvider);
    }
}
