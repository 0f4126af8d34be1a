/*
 * Fills the two injectable fields of a RefreshTokenAfterUpdateIntentService. injectMembers rejects
 * a null instance, runs the supertype injector, and then sets updateFlagStore and logger from
 * their providers in that order. create is a static shortcut to the constructor.
 */
package com.cytaza.chime.services;

import android.app.IntentService;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class RefreshTokenAfterUpdateIntentServiceMembersInjector implements MembersInjector<RefreshTokenAfterUpdateIntentService> {
    private final MembersInjector<IntentService> supertypeInjector;
    private final Provider<AppPreferences> updatePreferencesProvider;
    private final Provider<Logger2> loggerProvider;

    public RefreshTokenAfterUpdateIntentServiceMembersInjector(
            MembersInjector<IntentService> supertypeInjector,
            Provider<AppPreferences> updatePreferencesProvider,
            Provider<Logger2> loggerProvider) {
        // The asserts catch null dependencies only when Java assertions are enabled. With
        // assertions off, a null provider surfaces as a NullPointerException inside injectMembers.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert updatePreferencesProvider != null;
        this.updatePreferencesProvider = updatePreferencesProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public void injectMembers(RefreshTokenAfterUpdateIntentService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        // Each injection takes a fresh value from each provider. With the factories built in
        // RefreshTokenAfterUpdateIntentServiceComponent, that means a new call on the app
        // component every time.
        instance.updateFlagStore = updatePreferencesProvider.get();
        instance.logger = loggerProvider.get();
    }

    public static MembersInjector<RefreshTokenAfterUpdateIntentService> create(
            MembersInjector<IntentService> supertypeInjector,
            Provider<AppPreferences> updatePreferencesProvider,
            Provider<Logger2> loggerProvider) {
        return new RefreshTokenAfterUpdateIntentServiceMembersInjector(supertypeInjector, updatePreferencesProvider, loggerProvider);
    }

}
