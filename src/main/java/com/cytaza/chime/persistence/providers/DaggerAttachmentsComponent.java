/*
 * Builds the injector used by ChimeAttachmentsContentProvider. The builder requires both an
 * AttachmentsModule and a ContentResolverComponent before build succeeds. initialize wraps the
 * module's context in a scoped provider, and inject applies only a no-op injector to the provider.
 */
package com.cytaza.chime.persistence.providers;

import android.content.Context;

import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.persistence.injection.ContentResolverComponent;

import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;
import javax.inject.Provider;

public final class DaggerAttachmentsComponent implements ChimeAttachmentsContentProvider.AttachmentsInjector {
  private Provider<Context> contextProvider;

  private DaggerAttachmentsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }


  private void initialize(final Builder builder) {
    // ScopedProvider caches the first value it produces, so later requests for the Context get
    // that same instance.
    this.contextProvider = ScopedProvider.create(ContextFactory.create(builder.module));
  }

  
  @Override
  public void inject(ChimeAttachmentsContentProvider instance) {
    // No field of the provider is set here.
    MembersInjectors.noOp().injectMembers(instance);
  }

  public static final class Builder {
    private ChimeAttachmentsContentProvider.AttachmentsModule module;
    private ContentResolverComponent persistenceComponent;
    
    private Builder() {  
    }
    
    /**
     * Both setters must have been called. A missing part fails here with IllegalStateException
     * instead of later during injection.
     */
    public ChimeAttachmentsContentProvider.AttachmentsInjector build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (persistenceComponent == null) {
        throw new IllegalStateException("chimePersistenceComponent must be set");
      }
      return new DaggerAttachmentsComponent(this);
    }
    /**
     * Each setter rejects null at once with a NullPointerException naming the part, and returns
     * the builder for chaining.
     */
    public Builder setModule(ChimeAttachmentsContentProvider.AttachmentsModule module) {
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
