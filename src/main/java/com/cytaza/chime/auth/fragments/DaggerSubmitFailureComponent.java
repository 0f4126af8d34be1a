/*
 * Builds the component that injects a ConfirmationFragment, supplying a Logger2 that it gets from
 * the parent ChimeAuthActivity component through getAccountStore. A Builder must receive both the
 * module and the parent component before build. The constructor then wires the provider and the
 * members injector that inject calls.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.common.log.Logger2;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class DaggerSubmitFailureComponent implements ConfirmationFragment.ConfirmationComponent {
  /**
   * Creates no instance of its own. Each get asks the parent component again and fails with
   * NullPointerException on a null result.
   */
  private Provider<Logger2> authProvider;

  private MembersInjector<ConfirmationFragment> injector;

  private DaggerSubmitFailureComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.authProvider = new Factory<Logger2>() {

      private final ChimeAuthActivity.ChimeAuthComponent component = builder.component;

      @Override
      public Logger2 get() {
        Logger2 provided = component.getAccountStore();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // A no-op injector covers the base Fragment, so only the ConfirmationFragment member backed by
    // authProvider is assigned.
    this.injector = ConfirmationFragmentMembersInjector.create(
        MembersInjectors.<Fragment>noOp(), authProvider);
  }

  @Override
  public void inject(ConfirmationFragment fragment) {
    injector.injectMembers(fragment);
  }

  public static final class Builder {
    private ConfirmationFragment.ConfirmationModule module;
    private ChimeAuthActivity.ChimeAuthComponent component;

    private Builder() {}

    /**
     * Requires both setters to have been called. A missing module or component raises
     * IllegalStateException here.
     */
    public ConfirmationFragment.ConfirmationComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerSubmitFailureComponent(this);
    }

    public Builder module(ConfirmationFragment.ConfirmationModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    /**
     * Rejects null immediately and returns the builder, so calls can be chained before build.
     */
    public Builder component(ChimeAuthActivity.ChimeAuthComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
