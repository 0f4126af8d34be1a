/*
 * Builds a new VidyoActivity.RelayHandler on every get(). Its constructor receives a
 * LocalBroadcastManager and a Logger2 from the two providers, and the members injector then sets
 * any field-injected members on the handler.
 */
package com.cytaza.chime.activities;

import com.cytaza.chime.common.log.Logger2;
import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;
import android.support.v4.content.LocalBroadcastManager;

public final class HandlerFactory implements Factory<VidyoActivity.RelayHandler> {
    private final MembersInjector<VidyoActivity.RelayHandler> membersInjector;
    private final Provider<LocalBroadcastManager> contextProvider;
    private final Provider<Logger2> sessionProvider;

    @Override
    public VidyoActivity.RelayHandler get() {
        return provideHandler();
    }

    public HandlerFactory(MembersInjector<VidyoActivity.RelayHandler> membersInjector, Provider<LocalBroadcastManager> contextProvider, Provider<Logger2> sessionProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    public VidyoActivity.RelayHandler provideHandler() {
        // Argument order follows the RelayHandler constructor: the LocalBroadcastManager goes
        // first and the logger second. Both are fetched from their providers at this moment rather
        // than when the factory is built.
        VidyoActivity.RelayHandler handler = new VidyoActivity.RelayHandler(contextProvider.get(), sessionProvider.get());
        // Members are injected only after construction, so the handler's constructor must not
        // depend on injected fields.
        membersInjector.injectMembers(handler);
        return handler;
    }

    public static Factory<VidyoActivity.RelayHandler> create(MembersInjector<VidyoActivity.RelayHandler> membersInjector, Provider<LocalBroadcastManager> contextProvider, Provider<Logger2> sessionProvider) {
        return new HandlerFactory(membersInjector, contextProvider, sessionProvider);
    }
}
