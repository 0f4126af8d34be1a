/*
 * Fills a RoomListFragment's injected fields. It runs the Fragment supertype injector first, then
 * sets logger from its provider, calling get every time it runs. create only forwards its
 * arguments to the constructor.
 */
package com.cytaza.chime.fragments;

import android.app.Fragment;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.cytaza.chime.common.log.Logger2;

public final class RoomListFragmentMembersInjector implements MembersInjector<RoomListFragment> {
    private final MembersInjector<Fragment> fragmentInjector;
    private final Provider<Logger2> loggerProvider;

    public RoomListFragmentMembersInjector(MembersInjector<Fragment> fragmentInjector, Provider<Logger2> loggerProvider)
    {
        // These asserts only check when assertions are enabled, so a null argument can otherwise
        // pass unnoticed.
        assert (fragmentInjector != null);
        this.fragmentInjector = fragmentInjector;
        assert (loggerProvider != null);
        this.loggerProvider = loggerProvider;
    }

    @Override
    public void injectMembers(RoomListFragment instance)
    {
        // A null instance is rejected before any field is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        this.fragmentInjector.injectMembers(instance);
        instance.logger = this.loggerProvider.get();
    }

    public static MembersInjector<RoomListFragment> create(MembersInjector<Fragment> fragmentInjector, Provider<Logger2> loggerProvider)
    {
        return new RoomListFragmentMembersInjector(fragmentInjector, loggerProvider);
    }
}
