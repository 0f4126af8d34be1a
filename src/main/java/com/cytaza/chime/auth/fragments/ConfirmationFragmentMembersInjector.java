/*
 * Implements Dagger's MembersInjector for ConfirmationFragment. It runs the Fragment supertype
 * injector, then sets the package-private logger from its provider on every call. The static
 * create method wraps the constructor.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ConfirmationFragmentMembersInjector implements MembersInjector<ConfirmationFragment> {
  private final MembersInjector<Fragment> fragmentProvider;
  private final Provider<Logger2> loggerProvider;

  public ConfirmationFragmentMembersInjector(MembersInjector<Fragment> fragmentProvider, Provider<Logger2> loggerProvider) {
    // These asserts only run when assertions are enabled. Otherwise a null provider is stored and
    // fails later, in injectMembers.
    assert fragmentProvider != null;
    this.fragmentProvider = fragmentProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override public void injectMembers(ConfirmationFragment instance) {
    // A null target throws NullPointerException before any injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentProvider.injectMembers(instance);
    instance.logger = this.loggerProvider.get();
  }

  public static MembersInjector<ConfirmationFragment> create(MembersInjector<Fragment> fragmentProvider, Provider<Logger2> loggerProvider) {    return new ConfirmationFragmentMembersInjector(fragmentProvider, loggerProvider);
  }
}
