/*
 * Wires NetworkStateChangeBroadcastReceiver to the application component; only a logger is
 * injected. The builder needs a NetworkStateChangeModule and an AppComponent. Construction creates
 * a logger provider backed by the AppComponent's getAccountStore and passes it to
 * NetworkStateChangeReceiverMembersInjector, which inject then runs.
 */
package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class DaggerNetworkStateChangeBroadcastReceiverComponent implements NetworkStateChangeBroadcastReceiver.NetworkStateChangeComponent {
  private Provider<Context> contextProvider;
  private Provider<Logger2> loggerProvider;
  private MembersInjector<NetworkStateChangeBroadcastReceiver> injector;

  private DaggerNetworkStateChangeBroadcastReceiverComponent(DaggerNetworkStateChangeBroadcastReceiverComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Used by NetworkStateChangeBroadcastReceiver.getComponent, which sets component and module
   * before build.
   */
  public static DaggerNetworkStateChangeBroadcastReceiverComponentBuilder builder() {
    return new DaggerNetworkStateChangeBroadcastReceiverComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final DaggerNetworkStateChangeBroadcastReceiverComponentBuilder builder) {
    // ScopedProvider returns the same Context on every get after the first.
    this.contextProvider = ScopedProvider.create(ContextFactory.create(builder.module));
    // Calls the AppComponent on every get and throws NullPointerException instead of handing a
    // null logger to the receiver.
    this.loggerProvider = new Factory<Logger2>() {
      private final ChimeApplication.AppComponent component = builder.component;

      @Override
      public Logger2 get() {
        Logger2 logger = component.getAccountStore();
        if (logger == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logger;
      }
    };
    // The parent injector is a no-op because BroadcastReceiver itself has nothing to inject.
    this.injector = NetworkStateChangeReceiverMembersInjector.create(
        MembersInjectors.<BroadcastReceiver>noOp(), loggerProvider);
  }

  @Override
  public void inject(NetworkStateChangeBroadcastReceiver receiver) {
    injector.injectMembers(receiver);
  }

  public static final class DaggerNetworkStateChangeBroadcastReceiverComponentBuilder {
    private NetworkStateChangeBroadcastReceiver.NetworkStateChangeModule module;
    private ChimeApplication.AppComponent component;

    private DaggerNetworkStateChangeBroadcastReceiverComponentBuilder() {
    }

    /**
     * Fails with IllegalStateException if either part was never set; the setters below already
     * refuse null.
     */
    public NetworkStateChangeBroadcastReceiver.NetworkStateChangeComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerNetworkStateChangeBroadcastReceiverComponent(this);
    }

    public DaggerNetworkStateChangeBroadcastReceiverComponentBuilder module(NetworkStateChangeBroadcastReceiver.NetworkStateChangeModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public DaggerNetworkStateChangeBroadcastReceiverComponentBuilder component(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
