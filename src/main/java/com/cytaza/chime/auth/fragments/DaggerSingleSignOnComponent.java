/*
 * Builds the injector component for SingleSignOnFragment. It supplies a Logger2 read from the
 * parent ChimeAuthActivity component through getAccountStore. Builder.module and Builder.component
 * must both be set before build. The constructor then creates the provider and the members
 * injector, and inject passes each fragment to that injector.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.common.log.Logger2;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class DaggerSingleSignOnComponent implements SingleSignOnFragment.SingleSignOnComponent {
  /**
   * Reads from the parent component on every get and throws NullPointerException if the parent
   * returns null.
   */
  private Provider<Logger2> authProvider;

  private MembersInjector<SingleSignOnFragment> injector;

  private DaggerSingleSignOnComponent(Builder builder) {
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

    // A typed no-op injector stands in for the base Fragment, so only the fragment's own Logger2
    // member is filled in.
    this.injector = SingleSignOnFragmentInjector.create(MembersInjectors.<Fragment>noOp(), authProvider);
  }

  @Override
  public void inject(SingleSignOnFragment fragment) {
    injector.injectMembers(fragment);
  }

  public static final class Builder {
    private SingleSignOnFragment.SingleSignOnModule module;
    private ChimeAuthActivity.ChimeAuthComponent component;

    private Builder() {}

    /**
     * Fails with IllegalStateException unless both module and component were set. Each setter
     * already rejects null.
     */
    public SingleSignOnFragment.SingleSignOnComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerSingleSignOnComponent(this);
    }

    /**
     * Chainable. A null argument throws at once instead of being deferred to build.
     */
    public Builder module(SingleSignOnFragment.SingleSignOnModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public Builder component(ChimeAuthActivity.ChimeAuthComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
