/*
 * Wires AsyncErrorBroadcastReceiver to the application component. The builder requires both an
 * AsyncErrorModule and an AppComponent. Construction creates providers that pull AppPreferences
 * and Logger2 from the AppComponent and hands them to AsyncErrorBroadcastReceiverMembersInjector,
 * which inject delegates to.
 */
package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class DaggerAsyncErrorBroadcastReceiverComponent implements AsyncErrorBroadcastReceiver.AsyncErrorComponent {
  private Provider<Context> contextProvider;
  private Provider<AppPreferences> preferencesProvider;
  private Provider<Logger2> loggerProvider;
  private MembersInjector<AsyncErrorBroadcastReceiver> injector;

  private DaggerAsyncErrorBroadcastReceiverComponent(DaggerAsyncErrorBroadcastReceiverComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point used by AsyncErrorBroadcastReceiver.getComponent; module and component must both
   * be set before build.
   */
  public static DaggerAsyncErrorBroadcastReceiverComponentBuilder builder() {
    return new DaggerAsyncErrorBroadcastReceiverComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final DaggerAsyncErrorBroadcastReceiverComponentBuilder builder) {
    // ScopedProvider keeps the first Context obtained from the module's factory and returns that
    // same Context on later calls.
    this.contextProvider = ScopedProvider.create(ContextFactory.create(builder.module));
    // Each get asks the AppComponent again through getTokenStore and rejects a null result with
    // NullPointerException instead of injecting null.
    this.preferencesProvider = new Factory<AppPreferences>() {
      private final ChimeApplication.AppComponent component = builder.component;

      @Override
      public AppPreferences get() {
        AppPreferences preferences = component.getTokenStore();
        if (preferences == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return preferences;
      }
    };
    // Uses the same pattern for the logger, taken from the AppComponent's getAccountStore.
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
    // BroadcastReceiver has no injected members of its own, so the parent injector is a no-op.
    this.injector = AsyncErrorBroadcastReceiverMembersInjector.create(
        MembersInjectors.<BroadcastReceiver>noOp(), preferencesProvider, loggerProvider);
  }

  @Override
  public void inject(AsyncErrorBroadcastReceiver receiver) {
    injector.injectMembers(receiver);
  }

  public static final class DaggerAsyncErrorBroadcastReceiverComponentBuilder {
    private AsyncErrorBroadcastReceiver.AsyncErrorModule module;
    private ChimeApplication.AppComponent component;

    private DaggerAsyncErrorBroadcastReceiverComponentBuilder() {
    }

    /**
     * Both parts are mandatory: the setters reject null at once with NullPointerException, and
     * build reports an unset part with IllegalStateException.
     */
    public AsyncErrorBroadcastReceiver.AsyncErrorComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new DaggerAsyncErrorBroadcastReceiverComponent(this);
    }

    public DaggerAsyncErrorBroadcastReceiverComponentBuilder module(AsyncErrorBroadcastReceiver.AsyncErrorModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public DaggerAsyncErrorBroadcastReceiverComponentBuilder component(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
