/*
 * Wires a NotificationsSnoozeEndReceiver to the application's services. The Builder takes a module
 * and an AppComponent, and build() checks both and runs initialize, which sets up the providers
 * and the members injector that inject() then applies. The receiver's logger is obtained through
 * the AppComponent's getAccountStore() method on each inject call. Builder setters reject null at
 * once, while build() rejects any input whose setter was never called.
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

public final class NotificationsSnoozeEndReceiverComponent implements NotificationsSnoozeEndReceiver.NotificationsSnoozeEndComponent {
  private MembersInjector<NotificationsSnoozeEndReceiver> membersInjector;

  private Provider<Logger2> loggerProvider;

  private Provider<Context> contextProvider;

  /**
   * Private, so instances come only through Builder.build(), which has already checked that module
   * and component are set.
   */
  private NotificationsSnoozeEndReceiverComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.contextProvider = ScopedProvider.create(ContextFactory.create(builder.module));
    // The logger is fetched from the app component on every get() call and not cached here. A null
    // result throws NullPointerException instead of being injected.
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
    // The receiver's logger comes from loggerProvider, and MembersInjectors.noOp() is passed as
    // the delegate injector.
    this.membersInjector = NotificationsSnoozeEndReceiverMembersInjector.create(
        MembersInjectors.noOp(),
        loggerProvider);
  }

  /**
   * Each call runs the whole injection again, so the receiver's logger is fetched anew from the
   * app component.
   */
  @Override
  public void inject(NotificationsSnoozeEndReceiver receiver) {
    membersInjector.injectMembers(receiver);
  }

  /**
   * A setter called twice keeps the last value, and each build() call returns a separate component
   * made from the values held at that moment.
   */
  public static final class Builder {
    private NotificationsSnoozeEndReceiver.NotificationsSnoozeEndModule module;

    private ChimeApplication.AppComponent component;

    private Builder() {}

    /**
     * Example: builder().component(app).build() with no module throws IllegalStateException
     * "module must be set". The module check runs first, so a Builder with neither input set
     * reports the module.
     */
    public NotificationsSnoozeEndReceiver.NotificationsSnoozeEndComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new NotificationsSnoozeEndReceiverComponent(this);
    }

    public Builder module(NotificationsSnoozeEndReceiver.NotificationsSnoozeEndModule module) {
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
