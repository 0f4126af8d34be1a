/*
 * Fills the one injectable field of a GcmRegisterIntentService. injectMembers rejects a null
 * instance, runs the injector supplied for the IntentService supertype, and then assigns logger
 * from loggerProvider; create is a static shortcut to the constructor.
 */
package com.cytaza.chime.services;

import android.app.IntentService;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class GcmRegisterIntentServiceMembersInjector implements MembersInjector<GcmRegisterIntentService> {
    private final MembersInjector<IntentService> supertypeInjector;
    private final Provider<Logger2> loggerProvider;

    public GcmRegisterIntentServiceMembersInjector(
        MembersInjector<IntentService> supertypeInjector, Provider<Logger2> loggerProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public void injectMembers(GcmRegisterIntentService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Supertype injection runs before the subclass field is set. With a null loggerProvider,
        // which the asserts only catch when assertions are enabled, the next line throws
        // NullPointerException.
        supertypeInjector.injectMembers(instance);
        instance.logger = loggerProvider.get();
    }

    public static MembersInjector<GcmRegisterIntentService> create(
        MembersInjector<IntentService> supertypeInjector, Provider<Logger2> loggerProvider) {
        return new GcmRegisterIntentServiceMembersInjector(supertypeInjector, loggerProvider);
    }

}
