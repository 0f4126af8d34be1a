/*
 * Fills the injected fields of a VidyoActivity. injectMembers first runs the ChimeActivity
 * injector so inherited fields are set, then assigns each VidyoActivity field from its own
 * provider in a fixed order. The nineteen providers and the parent injector are handed in once,
 * through create or the constructor, and kept for reuse across injections. Every field except
 * taskExecutor receives the result of get() at injection time; taskExecutor receives the provider
 * itself. Three IntentFilter providers and two Optional<Sensor> providers share a type, so only
 * their position in the argument list tells them apart.
 */
package com.cytaza.chime.activities;

import android.content.ContentResolver;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import com.google.common.base.Optional;
import com.raldetra.ConferenceController;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.utils.OrientationDetector;
import com.cytaza.chime.vidyo.GetVidyoRoomTask;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class VidyoActivityMembersInjector implements MembersInjector<VidyoActivity> {
    /**
     * Injector for the ChimeActivity superclass. injectMembers runs it before setting any
     * VidyoActivity field.
     */
    private final MembersInjector<ChimeActivity> superInjector;
    /**
     * Kept as a Provider and handed to the activity unresolved, so the activity can call get()
     * whenever it needs a GetVidyoRoomTask.
     */
    private final Provider<GetVidyoRoomTask> applicationProvider;
    private final Provider<VidyoActivity.ConferenceCallback> eventReceiverProvider;
    private final Provider<VidyoActivity.RelayHandler> stateProvider;
    /**
     * The three IntentFilter providers are told apart only by constructor position. The first
     * fills relayFilter, the second audioRouteFilter and the third connectivityFilter.
     */
    private final Provider<IntentFilter> filterProvider;
    private final Provider<IntentFilter> secondFilterProvider;
    private final Provider<IntentFilter> thirdFilterProvider;
    private final Provider<VidyoActivity.VidyoHandlerReceiver> stateHolderProvider;
    private final Provider<VidyoActivity.AudioRouteReceiver> eventProvider;
    private final Provider<VidyoActivity.ConnectivityReceiver> clickProvider;
    private final Provider<RosterUris> preferencesProvider;
    private final Provider<OrientationDetector> utilsProvider;
    private final Provider<MixpanelTracker> networkProvider;
    private final Provider<ConferenceController> watcherProvider;
    private final Provider<LocalBroadcastManager> broadcastManagerProvider;
    private final Provider<ConnectivityManager> connectivityProvider;
    private final Provider<AudioManager> audioProvider;
    private final Provider<ContentResolver> resolverProvider;
    /**
     * The first sensor provider fills accelerometerSensor and the second fills magnetometerSensor.
     * Both have type Optional<Sensor>, so swapping the two arguments would swap the sensors
     * without any compile error.
     */
    private final Provider<Optional<Sensor>> firstSensorProvider;
    private final Provider<Optional<Sensor>> secondSensorProvider;

    /**
     * All twenty arguments are expected to be non-null. The asserts check this only when Java
     * assertions are enabled; otherwise a null is stored, and any of them except
     * applicationProvider then fails with a NullPointerException once injectMembers calls it.
     */
    public VidyoActivityMembersInjector(MembersInjector<ChimeActivity> superInjector, Provider<GetVidyoRoomTask> applicationProvider, Provider<VidyoActivity.ConferenceCallback> eventReceiverProvider, Provider<VidyoActivity.RelayHandler> stateProvider, Provider<IntentFilter> filterProvider, Provider<IntentFilter> secondFilterProvider, Provider<IntentFilter> thirdFilterProvider, Provider<VidyoActivity.VidyoHandlerReceiver> stateHolderProvider, Provider<VidyoActivity.AudioRouteReceiver> eventProvider, Provider<VidyoActivity.ConnectivityReceiver> clickProvider, Provider<RosterUris> preferencesProvider, Provider<OrientationDetector> utilsProvider, Provider<MixpanelTracker> networkProvider, Provider<ConferenceController> watcherProvider, Provider<LocalBroadcastManager> broadcastManagerProvider, Provider<ConnectivityManager> connectivityProvider, Provider<AudioManager> audioProvider, Provider<ContentResolver> resolverProvider, Provider<Optional<Sensor>> firstSensorProvider, Provider<Optional<Sensor>> secondSensorProvider) {
        assert superInjector != null;
        this.superInjector = superInjector;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert eventReceiverProvider != null;
        this.eventReceiverProvider = eventReceiverProvider;
        assert stateProvider != null;
        this.stateProvider = stateProvider;
        assert filterProvider != null;
        this.filterProvider = filterProvider;
        assert secondFilterProvider != null;
        this.secondFilterProvider = secondFilterProvider;
        assert thirdFilterProvider != null;
        this.thirdFilterProvider = thirdFilterProvider;
        assert stateHolderProvider != null;
        this.stateHolderProvider = stateHolderProvider;
        assert eventProvider != null;
        this.eventProvider = eventProvider;
        assert clickProvider != null;
        this.clickProvider = clickProvider;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
        assert utilsProvider != null;
        this.utilsProvider = utilsProvider;
        assert networkProvider != null;
        this.networkProvider = networkProvider;
        assert watcherProvider != null;
        this.watcherProvider = watcherProvider;
        assert broadcastManagerProvider != null;
        this.broadcastManagerProvider = broadcastManagerProvider;
        assert connectivityProvider != null;
        this.connectivityProvider = connectivityProvider;
        assert audioProvider != null;
        this.audioProvider = audioProvider;
        assert resolverProvider != null;
        this.resolverProvider = resolverProvider;
        assert firstSensorProvider != null;
        this.firstSensorProvider = firstSensorProvider;
        assert secondSensorProvider != null;
        this.secondSensorProvider = secondSensorProvider;
    }

    @Override
    public void injectMembers(VidyoActivity activity) {
        // A null activity is rejected before any provider is called, so nothing is injected at all
        // in that case.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited fields are filled first. The subclass assignments below then call each
        // provider's get() exactly once per injection, in the listed order.
        this.superInjector.injectMembers(activity);
        // The provider itself is assigned rather than one task, so no GetVidyoRoomTask is created
        // at injection time.
        activity.taskExecutor = this.applicationProvider;
        activity.conferenceCallback = this.eventReceiverProvider.get();
        activity.relayHandler = this.stateProvider.get();
        // The argument position decides the field here: filterProvider fills relayFilter, and
        // thirdFilterProvider fills connectivityFilter below.
        activity.relayFilter = this.filterProvider.get();
        activity.audioRouteFilter = this.secondFilterProvider.get();
        activity.connectivityFilter = this.thirdFilterProvider.get();
        activity.handlerReceiver = this.stateHolderProvider.get();
        activity.audioRouteReceiver = this.eventProvider.get();
        activity.connectivityReceiver = this.clickProvider.get();
        activity.userUriProvider = this.preferencesProvider.get();
        activity.orientationDetector = this.utilsProvider.get();
        activity.analytics = this.networkProvider.get();
        activity.conferenceManager = this.watcherProvider.get();
        activity.localBroadcastManager = this.broadcastManagerProvider.get();
        activity.connectivityManager = this.connectivityProvider.get();
        activity.audioManager = this.audioProvider.get();
        activity.contentResolver = this.resolverProvider.get();
        // The Optional is assigned whether it is present or absent, so the activity must check
        // presence before using either sensor.
        activity.accelerometerSensor = this.firstSensorProvider.get();
        activity.magnetometerSensor = this.secondSensorProvider.get();
    }

    /**
     * Passes its arguments straight to the constructor in the same order, so the positional
     * pairing of same-typed providers applies here as well.
     */
    public static MembersInjector<VidyoActivity> create(MembersInjector<ChimeActivity> superInjector, Provider<GetVidyoRoomTask> applicationProvider, Provider<VidyoActivity.ConferenceCallback> eventReceiverProvider, Provider<VidyoActivity.RelayHandler> stateProvider, Provider<IntentFilter> filterProvider, Provider<IntentFilter> secondFilterProvider, Provider<IntentFilter> thirdFilterProvider, Provider<VidyoActivity.VidyoHandlerReceiver> stateHolderProvider, Provider<VidyoActivity.AudioRouteReceiver> eventProvider, Provider<VidyoActivity.ConnectivityReceiver> clickProvider, Provider<RosterUris> preferencesProvider, Provider<OrientationDetector> utilsProvider, Provider<MixpanelTracker> networkProvider, Provider<ConferenceController> watcherProvider, Provider<LocalBroadcastManager> broadcastManagerProvider, Provider<ConnectivityManager> connectivityProvider, Provider<AudioManager> audioProvider, Provider<ContentResolver> resolverProvider, Provider<Optional<Sensor>> firstSensorProvider, Provider<Optional<Sensor>> secondSensorProvider) {
        return new VidyoActivityMembersInjector(superInjector, applicationProvider, eventReceiverProvider, stateProvider, filterProvider, secondFilterProvider, thirdFilterProvider, stateHolderProvider, eventProvider, clickProvider, preferencesProvider, utilsProvider, networkProvider, watcherProvider, broadcastManagerProvider, connectivityProvider, audioProvider, resolverProvider, firstSensorProvider, secondSensorProvider);
    }
}
