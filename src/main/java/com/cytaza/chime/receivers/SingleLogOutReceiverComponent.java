/*
 * Connects a SingleLogOutReceiver to the app's logger. Builder gathers the module and the
 * AppComponent, build() refuses to proceed until both are present, and initialize prepares the
 * logger provider and members injector that inject() uses. The logger is looked up through the
 * AppComponent's getAccountStore() whenever a receiver is injected.
 */
package com.cytaza.chime.receivers;

import android.content.Context;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.common.log.Logger2;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class SingleLogOutReceiverComponent implements SingleLogOutReceiver.SingleLogOutComponent {
  private MembersInjector<SingleLogOutReceiver> membersInjector;

  private Provider<Logger2> loggerProvider;

  private Provider<Context> contextProvider;

  /**
   * Reachable only from Builder.build(), after both inputs have been checked.
   */
  private SingleLogOutReceiverComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.contextProvider = ScopedProvider.create(ContextFactory.create(builder.module));
    // The logger is looked up again on every get() call. A null result throws NullPointerException
    // rather than being injected.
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
    // The receiver's logger comes from loggerProvider, with MembersInjectors.noOp() as the delegate injector.
    this.membersInjector = SingleLogOutReceiverMembersInjector.create(
        MembersInjectors.noOp(),
        loggerProvider);
  }

  /**
   * Every call repeats the injection, so a receiver injected twice receives a freshly looked-up
   * logger each time.
   */
  @Override
  public void inject(SingleLogOutReceiver receiver) {
    membersInjector.injectMembers(receiver);
  }

  public static final class Builder {
    private SingleLogOutReceiver.SingleLogOutModule module;

    private ChimeApplication.AppComponent component;

    private Builder() {}

    /**
     * Example: a Builder given only a module throws IllegalStateException "component must be set".
     * One given nothing fails on the module check first.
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

    /**
     * Null is refused at once with NullPointerException, so build() sees an unset component only
     * when this method was never called.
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
