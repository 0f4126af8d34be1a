/*
 * Builds a fresh VidyoActivity.AudioRouteReceiver on every get() for the injection framework. The
 * constructor takes a Logger2 and a VidyoActivity, each fetched from its provider at that moment,
 * and the members injector then fills any field-injected members of the new receiver.
 */
package com.cytaza.chime.activities;

import com.cytaza.chime.common.log.Logger2;
import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ActivityEventFactory implements Factory<VidyoActivity.AudioRouteReceiver> {
    private final MembersInjector<VidyoActivity.AudioRouteReceiver> membersInjector;
    private final Provider<Logger2> sessionProvider;
    private final Provider<VidyoActivity> activityProvider;

    @Override
    public VidyoActivity.AudioRouteReceiver get() {
        return provideEvent();
    }

    public ActivityEventFactory(MembersInjector<VidyoActivity.AudioRouteReceiver> membersInjector, Provider<Logger2> sessionProvider, Provider<VidyoActivity> activityProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
    }

    public VidyoActivity.AudioRouteReceiver provideEvent() {
        VidyoActivity.AudioRouteReceiver event = new VidyoActivity.AudioRouteReceiver(sessionProvider.get(), activityProvider.get());
        // Field injection runs only after the constructor returns, so the receiver's constructor
        // cannot see injected fields. Skipping this call would leave those fields at their
        // defaults.
        membersInjector.injectMembers(event);
        return event;
    }

    public static Factory<VidyoActivity.AudioRouteReceiver> create(MembersInjector<VidyoActivity.AudioRouteReceiver> membersInjector, Provider<Logger2> sessionProvider, Provider<VidyoActivity> activityProvider) {
        return new ActivityEventFactory(membersInjector, sessionProvider, activityProvider);
    }
}
