package com.cytaza.chime.receivers;

import android.content.Context;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.common.log.Logger2;

/**
 * Wires a SingleLogOutReceiver with the logger from the app component. Instances come only from
 * builder(), with both a module and an app component set.
 */
public final class SingleLogOutReceiverComponent implements SingleLogOutReceiver.SingleLogOutComponent {
  private a.b_2<SingleLogOutReceiver> membersInjector;

  private c.a.a_2<Logger2> loggerProvider;

  private c.a.a_2<Context> contextProvider;

  private SingleLogOutReceiverComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.contextProvider = a.a.d_2.a(ContextFactory.create(builder.module));
    // The logger is looked up again on every b() call. A null result throws NullPointerException
    // rather than being injected.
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
    this.membersInjector = SingleLogOutReceiverMembersInjector.create(
        a.a.c_2.a(),
        loggerProvider);
  }

  @Override
  public void inject(SingleLogOutReceiver receiver) {
    membersInjector.a(receiver);
  }

  public static final class Builder {
    private SingleLogOutReceiver.SingleLogOutModule module;

    private ChimeApplication.AppComponent component;

    private Builder() {}

    /**
     * Throws IllegalStateException if the module or the app component was never set.
     */
    public SingleLogOutReceiver.SingleLogOutComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new SingleLogOutReceiverComponent(this);
    }

    public Builder module(SingleLogOutReceiver.SingleLogOutModule module) {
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
