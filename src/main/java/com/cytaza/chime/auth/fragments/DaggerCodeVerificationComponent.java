/*
 * Builds CodeVerificationFragment's component from a parent ChimeAuthComponent. The builder checks
 * that both the module and the parent are set, then initialize wraps the parent's
 * getAccountManager and getAccountStore as providers for CodeVerificationFragmentMembersInjector.
 * Each provider calls the parent on every get and throws NullPointerException if it returns null,
 * so the failure appears when injectMembers runs, not at build time.
 */
package com.cytaza.chime.auth.fragments;

import android.accounts.AccountManager;
import android.app.Fragment;

import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class DaggerCodeVerificationComponent implements CodeVerificationFragment.CodeVerificationComponent {
  private Provider<AccountManager> accountManagerProvider;
  private Provider<Logger2> loggerProvider;
  private MembersInjector<CodeVerificationFragment> membersInjector;

  /**
   * Private, so instances come only from the builder's build(), after its checks.
   */
  private DaggerCodeVerificationComponent(CodeVerificationComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static CodeVerificationComponentBuilder builder() {
    return new CodeVerificationComponentBuilder();
  }

  private void initialize(final CodeVerificationComponentBuilder builder) {

    this.accountManagerProvider = new Factory<AccountManager>() {
      // Each factory keeps the parent component that was set on the builder when initialize ran.
      private final ChimeAuthActivity.ChimeAuthComponent component = builder.component;

      @Override
      public AccountManager get() {
        AccountManager accountManager = component.getAccountManager();
        if (accountManager == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return accountManager;
      }
    };
    this.loggerProvider = new Factory<Logger2>() {
      private final ChimeAuthActivity.ChimeAuthComponent component = builder.component;

      @Override
      public Logger2 get() {
        // The fragment's logger field is filled from the parent's getAccountStore accessor.
        Logger2 logger = component.getAccountStore();
        if (logger == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logger;
      }
    };
    // The no-op injector for the Fragment supertype means only accountManager and logger are set
    // on the fragment.
    this.membersInjector = CodeVerificationFragmentMembersInjector.create(MembersInjectors.<Fragment>noOp(), accountManagerProvider, loggerProvider);
  }

  @Override
  public void injectMembers(CodeVerificationFragment fragment) {
    membersInjector.injectMembers(fragment);
  }

  public static final class CodeVerificationComponentBuilder {
    private CodeVerificationFragment.CodeVerificationModule module;
    private ChimeAuthActivity.ChimeAuthComponent component;

    private CodeVerificationComponentBuilder() {
    }

    public CodeVerificationFragment.CodeVerificationComponent build() {
      // Both build checks throw IllegalStateException. The module is checked first.
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerCodeVerificationComponent(this);
    }

    public CodeVerificationComponentBuilder module(CodeVerificationFragment.CodeVerificationModule module) {
      // Passing null fails here with NullPointerException rather than later in build().
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public CodeVerificationComponentBuilder component(ChimeAuthActivity.ChimeAuthComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
