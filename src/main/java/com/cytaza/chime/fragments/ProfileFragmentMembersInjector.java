/*
 * Fills a ProfileFragment's injected fields. injectMembers first runs the injector for the
 * Fragment supertype, then sets presenceManager and logger from their providers, calling get on
 * each provider every time it runs. create only forwards its arguments to the constructor.
 */
package com.cytaza.chime.fragments;

import android.app.Fragment;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.model.PresenceModel;

public final class ProfileFragmentMembersInjector implements MembersInjector<ProfileFragment> {
    private final MembersInjector<Fragment> fragmentInjector;
    private final Provider<PresenceModel> profileProvider;
    private final Provider<Logger2> loggerProvider;

    public ProfileFragmentMembersInjector(MembersInjector<Fragment> fragmentInjector, Provider<PresenceModel> profileProvider, Provider<Logger2> loggerProvider)
    {
        // These asserts only check when assertions are enabled; otherwise a null provider is
        // accepted here and fails later in injectMembers.
        assert (fragmentInjector != null);
        this.fragmentInjector = fragmentInjector;
        assert (profileProvider != null);
        this.profileProvider = profileProvider;
        assert (loggerProvider != null);
        this.loggerProvider = loggerProvider;
    }

    @Override
    public void injectMembers(ProfileFragment instance)
    {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Supertype members are injected before this class's own fields.
        this.fragmentInjector.injectMembers(instance);
        // The presenceManager field is filled from profileProvider.
        instance.presenceManager = this.profileProvider.get();
        instance.logger = this.loggerProvider.get();
    }

    public static MembersInjector<ProfileFragment> create(MembersInjector<Fragment> fragmentInjector, Provider<PresenceModel> profileProvider, Provider<Logger2> loggerProvider)
    {
        return new ProfileFragmentMembersInjector(fragmentInjector, profileProvider, loggerProvider);
    }
}
