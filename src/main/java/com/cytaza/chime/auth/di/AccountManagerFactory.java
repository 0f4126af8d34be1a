/*
 * Supplies an AccountManager for injection. Each get() asks the application provider for the
 * Application and passes it to AccountManagerModule.provideAccountManager. The static create
 * builds a factory from the same module and provider.
 */
package com.cytaza.chime.auth.di;

import android.accounts.AccountManager;
import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountManagerFactory implements Factory<AccountManager> {
  private final AccountManagerModule module;

  private final Provider<Application> applicationProvider;

  public AccountManagerFactory(
      AccountManagerModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public AccountManager get() {
    AccountManager provided =
        module.provideAccountManager(applicationProvider.get());
    // A null from the module becomes a NullPointerException here, because the provider method is
    // not marked nullable.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AccountManager> create(
      AccountManagerModule module, Provider<Application> applicationProvider) {
    return new AccountManagerFactory(module, applicationProvider);
  }
}
