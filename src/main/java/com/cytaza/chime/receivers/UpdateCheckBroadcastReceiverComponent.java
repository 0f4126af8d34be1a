package com.cytaza.chime.receivers;

import android.content.Context;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.common.log.Logger2;

/**
 * Wires an UpdateCheckBroadcastReceiver with the logger from the app component. Instances come
 * only from builder(), with both a module and an app component set.
 */
public final class UpdateCheckBroadcastReceiverComponent implements UpdateCheckBroadcastReceiver.UpdateCheckComponent {
  private a.b_2<UpdateCheckBroadcastReceiver> membersInjector;

  private c.a.a_2<Logger2> loggerProvider;

  private c.a.a_2<Context> contextProvider;

  private UpdateCheckBroadcastReceiverComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.contextProvider = a.a.d_2.a(ContextFactory.create(builder.module));
    // Each b() call fetches the logger from the app component, with no caching. A null result
    // throws NullPointerException instead of being injected.
    this.loggerProvider = new a.a.b_2<Logger2>() {
      private final ChimeApplication.AppComponent component = builder.component;

      @Override
      public Logger2 b() {
        Logger2 provided = component.getLogger();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The receiver's logger comes from loggerProvider, with a.a.c_2.a() as the delegate injector.
    this.membersInjector = UpdateCheckBroadcastReceiverMembersInjector.create(
        a.a.c_2.a(),
        loggerProvider);
  }

  @Override
  public void inject(UpdateCheckBroadcastReceiver receiver) {
    membersInjector.a(receiver);
  }

  public static final class Builder {
    private UpdateCheckBroadcastReceiver.UpdateCheckModule module;

    private ChimeApplication.AppComponent component;

    private Builder() {}

    /**
     * Throws IllegalStateException if either the module or the app component was never set.
     */
    public UpdateCheckBroadcastReceiver.UpdateCheckComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new UpdateCheckBroadcastReceiverComponent(this);
    }

    public Builder module(UpdateCheckBroadcastReceiver.UpdateCheckModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public Builder component(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
