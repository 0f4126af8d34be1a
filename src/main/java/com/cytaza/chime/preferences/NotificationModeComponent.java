/*
 * Builds and wires the injector that fills a NotificationModePreference with its settings store
 * and analytics tracker. A caller gets a Builder from builder(), sets both the module and the
 * application component, and calls build(). build() runs initialize once, which turns the
 * component's getters into Provider objects and hands them to
 * NotificationModePreferenceMembersInjector. After that, each inject call pulls fresh values from
 * those providers and assigns them to the preference.
 */
package com.cytaza.chime.preferences;

import android.content.Context;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ContextFactory;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.utils.AppPreferences;

public final class NotificationModeComponent implements NotificationModePreference.PreferenceInjector {
  private Provider<Context> contextProvider;

  private Provider<AppPreferences> settingsProvider;

  private Provider<MixpanelTracker> analyticsProvider;

  private MembersInjector<NotificationModePreference> membersInjector;

  /**
   * Reached only through Builder.build(), which has already rejected a missing module or
   * component, so initialize can read both builder fields without null checks.
   */
  private NotificationModeComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // ScopedProvider keeps the first Context that the module's factory returns and reuses it on
    // later get() calls.
    this.contextProvider = dagger.internal.ScopedProvider.create(ContextFactory.create(builder.module));
    // No caching is done here: each get() asks the application component again through
    // getTokenStore(). A null answer fails at injection time instead of leaving the preference's
    // settings field null.
    this.settingsProvider =
        new dagger.internal.Factory() {
          private final ChimeApplication.AppComponent appComponent = builder.component;

          @Override
          public Object get() {
            return getSettings();
          }

          public AppPreferences getSettings() {
            AppPreferences proxy = appComponent.getTokenStore();
            if (proxy == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return proxy;
          }
        }
    ;
    // Works like the settings provider above, but resolves the tracker through the component's
    // getImageLoader() method and gets the same null guard.
    this.analyticsProvider =
        new dagger.internal.Factory() {
          private final ChimeApplication.AppComponent appComponent = builder.component;

          @Override
          public Object get() {
            return getAnalytics();
          }

          public MixpanelTracker getAnalytics() {
            MixpanelTracker proxy = appComponent.getImageLoader();
            if (proxy == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return proxy;
          }
        }
    ;
    // The parent injector comes from MembersInjectors.noOp(); settings and analytics are filled from the
    // providers above.
    this.membersInjector =
        NotificationModePreferenceMembersInjector.create(
            dagger.internal.MembersInjectors.noOp(),
            settingsProvider,
            analyticsProvider);
  }

  /**
   * Delegates to the members injector, so every call assigns settings and analytics again from the
   * providers' current values.
   */
  @Override
  public void inject(NotificationModePreference preference) {
    membersInjector.injectMembers(preference);
  }

  /**
   * Both setters must be called before build(), in either order. Each setter returns the builder
   * so the calls can be chained.
   */
  public static final class Builder {
    private NotificationModePreference.PreferenceModule module;

    private ChimeApplication.AppComponent component;

    private Builder() {
    }

    /**
     * Both checks run before any provider is created, so a half-configured builder fails here and
     * not later inside inject.
     */
    public NotificationModePreference.PreferenceInjector build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (component == null) {
        throw new IllegalStateException("component must be set");
      }
      return new NotificationModeComponent(this);
    }

    /**
     * A null argument is rejected at the call site, so a later IllegalStateException from build()
     * can only mean the setter was never called.
     */
    public Builder setModule(NotificationModePreference.PreferenceModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }

    public Builder setComponent(ChimeApplication.AppComponent component) {
      if (component == null) {
        throw new NullPointerException("component");
      }
      this.component = component;
      return this;
    }
  }
}
