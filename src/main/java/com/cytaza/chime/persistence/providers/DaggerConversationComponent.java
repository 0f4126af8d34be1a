/*
 * Builds the injector for ChimeConversationContentProvider, whose only job here is to set that
 * provider's logger. The builder needs a ProviderContextModule and a ContentResolverComponent.
 * From them, initialize creates a scoped Context provider and a factory that asks the persistence
 * component for the Logger2 on each call. It then creates a ConversationProviderMembersInjector
 * that combines a no-op supertype injector with that factory. inject hands the provider to that
 * members injector.
 */
package com.cytaza.chime.persistence.providers;

import android.content.Context;

import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.persistence.injection.ContentResolverComponent;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class DaggerConversationComponent implements ChimeConversationContentProvider.ProviderInjector {
  private Provider<Context> contextProvider;
  private Provider<Logger2> loggerProvider;
  private MembersInjector<ChimeConversationContentProvider> injector;

  private DaggerConversationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }


  private void initialize(final Builder builder) {
    this.contextProvider = ScopedProvider.create(ContextFactory.create(builder.module));
    // The component is copied from the builder once, so later calls on the builder do not change
    // this factory.
    this.loggerProvider = new Factory<Logger2>() {
      private final ContentResolverComponent persistenceComponent = builder.persistenceComponent;

      @Override
      public Logger2 get() {
        // The logger is fetched from the component's getAccountStore on every get. A null result
        // throws instead of being injected.
        Logger2 logger = persistenceComponent.getAccountStore();
        if (logger == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return logger;
      }
    };

    // The members injector runs the no-op supertype step first and then sets the logger.
    this.injector = ConversationProviderMembersInjector.create(
            MembersInjectors.noOp(),
            loggerProvider);
  }


  @Override
  public void inject(ChimeConversationContentProvider instance) {
    injector.injectMembers(instance);
  }

  public static final class Builder {
    private ChimeConversationContentProvider.ProviderContextModule module;
    private ContentResolverComponent persistenceComponent;

    private Builder() {
    }

    /**
     * Fails with IllegalStateException unless both the module and the persistence component were
     * supplied.
     */
    public ChimeConversationContentProvider.ProviderInjector build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (persistenceComponent == null) {
        throw new IllegalStateException("chimePersistenceComponent must be set");
      }
      return new DaggerConversationComponent(this);
    }
    /**
     * Setters throw NullPointerException on null and return the builder so calls can be chained.
     */
    public Builder setModule(ChimeConversationContentProvider.ProviderContextModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public Builder setPersistenceComponent(ContentResolverComponent persistenceComponent) {
      if (persistenceComponent == null) {
        throw new NullPointerException("chimePersistenceComponent");
      }
      this.persistenceComponent = persistenceComponent;
      return this;
    }
  }
}
