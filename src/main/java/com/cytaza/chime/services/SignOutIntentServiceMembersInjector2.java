/*
 * Fills the logger field of a SignOutIntentService. injectMembers rejects a null instance, runs
 * the injector given for the IntentService supertype, and then assigns a value taken from
 * loggerProvider; create simply calls the constructor.
 */
package com.cytaza.chime.services;

import android.app.IntentService;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SignOutIntentServiceMembersInjector2 implements MembersInjector<SignOutIntentService> {
    private final MembersInjector<IntentService> supertypeInjector;
    private final Provider<Logger2> loggerProvider;

    public SignOutIntentServiceMembersInjector2(
            MembersInjector<IntentService> supertypeInjector,
            Provider<Logger2> loggerProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public void injectMembers(SignOutIntentService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The supertype injector runs first so inherited members are set before the subclass
        // field. A fresh logger is fetched from the provider on each call.
        supertypeInjector.injectMembers(instance);
        instance.logger = loggerProvider.get();
    }

    public static MembersInjector<SignOutIntentService> create(
            MembersInjector<IntentService> supertypeInjector,
            Provider<Logger2> loggerProvider) {
        return new SignOutIntentServiceMembersInjector2(supertypeInjector, loggerProvider);
    }

}
