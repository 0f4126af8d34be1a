package com.cytaza.chime.auth.di;

import android.accounts.AccountManager;
import android.app.Application;

public final class AccountManagerFactory implements a.a.b_2 {
  private final AccountManagerModule module;

  private final c.a.a_2<Application> applicationProvider;

  @Override
  public Object b() {
    return get();
  }

  public AccountManagerFactory(
      AccountManagerModule module, c.a.a_2<Application> applicationProvider) {
    // Asserts only run when assertions are enabled; otherwise a null argument is stored here and
    // only fails later, in get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public AccountManager get() {
    AccountManager provided =
        module.provideAccountManager(applicationProvider.b());
    // A null from the module is turned into an immediate exception rather than being handed on to
    // whatever depends on it.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a.a.b_2<AccountManager> create(
      AccountManagerModule module, c.a.a_2<Application> applicationProvider) {
    return new AccountManagerFactory(module, applicationProvider);
  }
}
