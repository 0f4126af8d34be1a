/*
 * Builds a new VidyoActivity.VidyoHandlerReceiver on every get(). The VidyoActivity from
 * activityProvider is passed to its constructor, and the members injector then runs over the new
 * receiver.
 */
package com.cytaza.chime.activities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class StateFactory implements Factory<VidyoActivity.VidyoHandlerReceiver> {
    private final MembersInjector<VidyoActivity.VidyoHandlerReceiver> membersInjector;
    private final Provider<VidyoActivity> activityProvider;

    @Override
    public VidyoActivity.VidyoHandlerReceiver get() {
        return provideState();
    }

    public StateFactory(MembersInjector<VidyoActivity.VidyoHandlerReceiver> membersInjector, Provider<VidyoActivity> activityProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
    }

    public VidyoActivity.VidyoHandlerReceiver provideState() {
        // The activity is fetched from its provider at construction time, so each receiver holds
        // whatever instance that provider returns on this call.
        VidyoActivity.VidyoHandlerReceiver state = new VidyoActivity.VidyoHandlerReceiver(activityProvider.get());
        // Injection runs after construction, so injected fields are unset while the receiver's
        // constructor runs. Omitting this call would leave them at their defaults.
        membersInjector.injectMembers(state);
        return state;
    }

    public static Factory<VidyoActivity.VidyoHandlerReceiver> create(MembersInjector<VidyoActivity.VidyoHandlerReceiver> membersInjector, Provider<VidyoActivity> activityProvider) {
        return new StateFactory(membersInjector, activityProvider);
    }
}
