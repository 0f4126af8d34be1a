/*
 * Supplies a ShareBroadcastReceiver with its MixpanelTracker and Logger2. The Builder collects a
 * ShareModule and the AppComponent, build() checks both, and initialize creates one provider per
 * field plus the members injector that inject() applies. The tracker comes from the AppComponent's
 * getImageLoader() and the logger from its getAccountStore(), each looked up on every inject call.
 * ShareBroadcastReceiver builds one of these per broadcast and discards it afterwards.
 */
package com.cytaza.chime.receivers;

import android.content.Context;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.MixpanelTracker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class ShareBroadcastReceiverComponent implements ShareBroadcastReceiver.Component {
  private MembersInjector<ShareBroadcastReceiver> membersInjector;

  private Provider<MixpanelTracker> sessionProvider;

  private Provider<Logger2> loggerProvider;

  private Provider<Context> contextProvider;

  private ShareBroadcastReceiverComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.contextProvider = ScopedProvider.create(ContextFactory.create(builder.module));
    // Each get() call asks the app component again, and nothing is cached here. A null tracker
    // throws NullPointerException instead of reaching trackShare.
    this.sessionProvider = new Factory<MixpanelTracker>() {
      private final ChimeApplication.AppComponent component = builder.component;

      @Override
      public MixpanelTracker get() {
        MixpanelTracker provided = component.getImageLoader();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Follows the same pattern as sessionProvider: there is no caching, and a null logger throws
    // NullPointerException.
    this.loggerProvider = new Factory<Logger2>() {
      private final ChimeApplication.AppComponent component = builder.component;

      @Override
      public Logger2 get() {
        Logger2 provided = component.getAccountStore();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // create takes the tracker provider before the logger provider, matching the session and
    // logger fields it fills.
    this.membersInjector = ShareBroadcastReceiverMembersInjector.create(
        MembersInjectors.noOp(),
        sessionProvider,
        loggerProvider);
  }

  @Override
  public void inject(ShareBroadcastReceiver receiver) {
    membersInjector.injectMembers(receiver);
  }

  /**
   * initialize copies the module and component when the component is built, so later setter calls
   * don't change components already built.
   */
  public static final class Builder {
    private ShareBroadcastReceiver.ShareModule module;

    private ChimeApplication.AppComponent component;

    private Builder() {}

    /**
     * Checks module before component, so a Builder with neither set reports the missing module.
     */
    public ShareBroadcastReceiver.Component build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new ShareBroadcastReceiverComponent(this);
    }

    public Builder module(ShareBroadcastReceiver.ShareModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    /**
     * A null argument throws at once, so build() can only find component unset when this setter
     * was never called.
     */
    public Builder component(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
