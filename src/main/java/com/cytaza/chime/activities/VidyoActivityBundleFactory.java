/*
 * Builds VidyoActivity.ConnectivityReceiver objects: each get() constructs a receiver from a
 * VidyoActivity and a Logger2 taken from providers, then hands it to a members injector for its
 * field-level dependencies. Construction and field injection happen in that order, so the
 * constructor works with its two arguments alone and injected fields appear only afterwards. The
 * static create method builds the factory from its three inputs.
 */
package com.cytaza.chime.activities;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class VidyoActivityBundleFactory
        implements Factory<VidyoActivity.ConnectivityReceiver> {
    private final MembersInjector<VidyoActivity.ConnectivityReceiver> connectivityReceiverInjector;
    private final Provider<VidyoActivity> activityProvider;
    private final Provider<Logger2> loggerProvider;

    public VidyoActivityBundleFactory(
            MembersInjector<VidyoActivity.ConnectivityReceiver> connectivityReceiverInjector,
            Provider<VidyoActivity> activityProvider,
            Provider<Logger2> loggerProvider) {
        // All three arguments must be non-null; the asserts check this only when assertions are
        // enabled.
        assert connectivityReceiverInjector != null;
        this.connectivityReceiverInjector = connectivityReceiverInjector;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public VidyoActivity.ConnectivityReceiver get() {
        // get() and newVidyoActivityBundle() are the same operation, so each call through either
        // one yields a new receiver.
        return newVidyoActivityBundle();
    }

    public VidyoActivity.ConnectivityReceiver newVidyoActivityBundle() {
        // Both providers are asked once per call, so each receiver gets whatever VidyoActivity and
        // Logger2 the providers return at that moment.
        VidyoActivity.ConnectivityReceiver instance = new VidyoActivity.ConnectivityReceiver(activityProvider.get(), loggerProvider.get());
        // Field injection runs after the constructor returns; code in the constructor that read
        // injected fields would see their default values.
        connectivityReceiverInjector.injectMembers(instance);
        return instance;
    }

    public static Factory<VidyoActivity.ConnectivityReceiver> create(
            MembersInjector<VidyoActivity.ConnectivityReceiver> connectivityReceiverInjector,
            Provider<VidyoActivity> activityProvider,
            Provider<Logger2> loggerProvider) {
        return new VidyoActivityBundleFactory(connectivityReceiverInjector, activityProvider, loggerProvider);
    }
}
