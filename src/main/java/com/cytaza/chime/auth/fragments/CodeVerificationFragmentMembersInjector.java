/*
 * Implements Dagger's MembersInjector for CodeVerificationFragment. It first runs the injector for
 * the Fragment supertype, then sets the package-private accountManager and logger fields from
 * their providers. A static create method wraps the constructor so that a component can build the
 * injector from its providers.
 */
package com.cytaza.chime.auth.fragments;

import android.accounts.AccountManager;
import android.app.Fragment;

import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CodeVerificationFragmentMembersInjector implements MembersInjector<CodeVerificationFragment> {
  private final MembersInjector<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<Logger2> loggerProvider;

  public CodeVerificationFragmentMembersInjector(MembersInjector<Fragment> fragmentProvider, Provider<AccountManager> accountManagerProvider, Provider<Logger2> loggerProvider) {
    // These asserts only run when assertions are enabled. Otherwise a null provider is stored here
    // and fails later, inside injectMembers.
    assert fragmentProvider != null;
    this.fragmentProvider = fragmentProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override public void injectMembers(CodeVerificationFragment instance) {
    // A null target is rejected with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentProvider.injectMembers(instance);
    // get() is called again on every injection, so whether fragments share the same instance
    // depends on the provider.
    instance.accountManager = this.accountManagerProvider.get();
    instance.logger = this.loggerProvider.get();
  }

  public static MembersInjector<CodeVerificationFragment> create(MembersInjector<Fragment> fragmentProvider, Provider<AccountManager> accountManagerProvider, Provider<Logger2> loggerProvider) {    return new CodeVerificationFragmentMembersInjector(fragmentProvider, accountManagerProvider, loggerProvider);
  }
}
