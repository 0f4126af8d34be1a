/*
 * Builds the injector component for EmailEntryFragment, which fills the fragment's analytics field
 * with a MixpanelTracker taken from the parent ChimeAuthActivity component. A caller gets a
 * Builder, sets both the module and the parent component, then calls build. The private
 * constructor wires a provider that reads from the parent and a members injector that uses it.
 * inject only delegates to that injector.
 */
package com.cytaza.chime.auth.fragments;

import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.common.store.MixpanelTracker;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class DaggerEmailEntryComponent implements EmailEntryFragment.EmailEntryComponent {
  /**
   * Throws NullPointerException instead of returning null, so the injector never stores a null
   * tracker in the fragment.
   */
  private Provider<MixpanelTracker> accountProvider;

  /**
   * Built once in initialize and reused for every inject call.
   */
  private MembersInjector<EmailEntryFragment> injector;

  private DaggerEmailEntryComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The component is captured when this factory is created. Every get() calls getImageLoader()
    // again rather than caching the result.
    this.accountProvider = new Factory<MixpanelTracker>() {

      private final ChimeAuthActivity.ChimeAuthComponent component = builder.component;

      @Override
      public MixpanelTracker get() {
        MixpanelTracker provided = component.getImageLoader();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // The base Fragment injector is a no-op, so only the analytics field gets set. The raw cast
    // lets the untyped no-op injector pass as a MembersInjector of Fragment.
    this.injector =
    EmailEntryFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), accountProvider);
  }

  @Override
  public void inject(EmailEntryFragment fragment) {
    injector.injectMembers(fragment);
  }

  public static final class Builder {
    private EmailEntryFragment.EmailEntryModule module;
    private ChimeAuthActivity.ChimeAuthComponent component;

    private Builder() {}

    /**
     * Both setters must have run before this. A missing value fails here with
     * IllegalStateException rather than later at injection time.
     */
    public EmailEntryFragment.EmailEntryComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerEmailEntryComponent(this);
    }

    /**
     * Rejects null at once, so build's own null check can only trip when this setter was never
     * called.
     */
    public Builder setModule(EmailEntryFragment.EmailEntryModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public Builder setComponent(ChimeAuthActivity.ChimeAuthComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
