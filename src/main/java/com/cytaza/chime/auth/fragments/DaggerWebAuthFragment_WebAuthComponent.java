/*
 * Builds the injector component for WebAuthFragment. It provides a Logger2 obtained from the
 * parent ChimeAuthActivity component via getAccountStore. Builder.module and Builder.component
 * must both be set before build. The constructor then links that provider to a members injector,
 * which inject calls for each fragment.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.common.log.Logger2;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class DaggerWebAuthFragment_WebAuthComponent implements WebAuthFragment.WebAuthComponent {
  /**
   * Every get reads from the parent component. A null result throws NullPointerException instead
   * of reaching the fragment.
   */
  private Provider<Logger2> authProvider;

  private MembersInjector<WebAuthFragment> injector;

  private DaggerWebAuthFragment_WebAuthComponent(Builder builder) {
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

    // The base Fragment step is a typed no-op, so injection only assigns the member fed by
    // authProvider.
    this.injector = WebAuthFragmentInjector.create(MembersInjectors.<Fragment>noOp(), authProvider);
  }

  @Override
  public void inject(WebAuthFragment fragment) {
    injector.injectMembers(fragment);
  }

  public static final class Builder {
    private WebAuthFragment.WebAuthModule module;
    private ChimeAuthActivity.ChimeAuthComponent component;

    private Builder() {}

    /**
     * IllegalStateException if either setter was skipped. Nulls were already rejected by the
     * setters.
     */
    public WebAuthFragment.WebAuthComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerWebAuthFragment_WebAuthComponent(this);
    }

    public Builder module(WebAuthFragment.WebAuthModule module) {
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
