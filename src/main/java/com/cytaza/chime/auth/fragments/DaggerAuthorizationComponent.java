/*
 * Builds AuthorizationFragment's component from a parent ChimeAuthComponent. The builder requires
 * both a module and the parent component. The component wraps two of the parent's accessors as
 * providers and passes them to AuthorizationFragmentInjector: the tracker comes from
 * getImageLoader and the logger from getAccountStore. Each provider checks for null on every get,
 * so a null from the parent surfaces as a NullPointerException at injection time, not at build
 * time.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;

import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class DaggerAuthorizationComponent implements AuthorizationFragment.AuthorizationComponent {
  private Provider<MixpanelTracker> componentProvider;
  private Provider<Logger2> loggerProvider;
  private MembersInjector<AuthorizationFragment> membersInjector;

  /**
   * Only the builder's build() calls this constructor, after it has checked that both fields are
   * set.
   */
  private DaggerAuthorizationComponent(AuthorizationComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static AuthorizationComponentBuilder builder() {
    return new AuthorizationComponentBuilder();
  }

  private void initialize(final AuthorizationComponentBuilder builder) {

    this.componentProvider = new Factory<MixpanelTracker>() {
      // The parent component is captured once, when initialize runs.
      private final ChimeAuthActivity.ChimeAuthComponent component = builder.component;

      @Override
      public MixpanelTracker get() {
        MixpanelTracker tracker = component.getImageLoader();
        if (tracker == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return tracker;
      }
    };
    this.loggerProvider = new Factory<Logger2>() {
      private final ChimeAuthActivity.ChimeAuthComponent component = builder.component;

      @Override
      public Logger2 get() {
        Logger2 logger = component.getAccountStore();
        if (logger == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logger;
      }
    };
    // The no-op injector for the Fragment supertype means nothing is injected at that level. Only
    // the tracker and logger are set.
    this.membersInjector = AuthorizationFragmentInjector.create(MembersInjectors.<Fragment>noOp(), componentProvider, loggerProvider);
  }

  @Override
  public void inject(AuthorizationFragment fragment) {
    membersInjector.injectMembers(fragment);
  }

  public static final class AuthorizationComponentBuilder {
    private AuthorizationFragment.AuthorizationModule module;
    private ChimeAuthActivity.ChimeAuthComponent component;

    private AuthorizationComponentBuilder() {
    }

    public AuthorizationFragment.AuthorizationComponent build() {
      // The module is checked first, so when neither field is set the error names the module.
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerAuthorizationComponent(this);
    }

    public AuthorizationComponentBuilder module(AuthorizationFragment.AuthorizationModule module) {
      // The setters reject null at once with NullPointerException. build() rejects fields that
      // were never set with IllegalStateException.
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public AuthorizationComponentBuilder component(ChimeAuthActivity.ChimeAuthComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
