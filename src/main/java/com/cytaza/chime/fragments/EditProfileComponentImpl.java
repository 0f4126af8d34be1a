/*
 * Builds an injector for EditProfileFragment that fills its fields with objects taken from a
 * parent EditProfileActivity.EditProfileComponent. The Builder collects a module and the parent
 * component, and build() refuses to proceed unless both are set. The constructor then runs
 * initialize(), which wraps two parent getters in null-rejecting providers and hands them to the
 * fragment's members injector. inject() only delegates to that injector.
 */
package com.cytaza.chime.fragments;

import com.cytaza.chime.activities.EditProfileActivity;

public final class EditProfileComponentImpl
    implements EditProfileFragment.EditProfileComponent {
  private javax.inject.Provider<com.cytaza.chime.common.store.MixpanelTracker> profileProvider;

  private javax.inject.Provider<com.cytaza.chime.common.log.Logger2> commonProvider;

  private dagger.MembersInjector<EditProfileFragment>
      fragmentInjector;

  private EditProfileComponentImpl(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Each get() asks the parent component again; a null result is turned into a
    // NullPointerException at injection time instead of reaching the fragment's field.
    this.profileProvider =
        new dagger.internal.Factory() {
          private final EditProfileActivity.EditProfileComponent component = builder.component;

          public com.cytaza.chime.common.store.MixpanelTracker get() {
            com.cytaza.chime.common.store.MixpanelTracker tracker = component.getImageLoader();
            if (tracker == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return tracker;
          }
        };

    this.commonProvider =
        new dagger.internal.Factory() {
          private final EditProfileActivity.EditProfileComponent component = builder.component;

          public com.cytaza.chime.common.log.Logger2 get() {
            com.cytaza.chime.common.log.Logger2 logger = component.getAccountStore();
            if (logger == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return logger;
          }
        };

    // Must come after both provider assignments above, because the current provider references are
    // passed here; creating it earlier would pass nulls.
    this.fragmentInjector =
        EditProfileFragmentMembersInjector.create(
            dagger.internal.MembersInjectors.noOp(), profileProvider, commonProvider);
  }

  @Override
  public void inject(EditProfileFragment fragment) {
    fragmentInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private EditProfileFragment.EditProfileModule module;

    private EditProfileActivity.EditProfileComponent component;

    private Builder() {}

    /**
     * Both setters already reject null, so these checks only catch a setter that was never called.
     */
    public EditProfileFragment.EditProfileComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new com.cytaza.chime.fragments.EditProfileComponentImpl(this);
    }

    public Builder module(EditProfileFragment.EditProfileModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public Builder component(EditProfileActivity.EditProfileComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
