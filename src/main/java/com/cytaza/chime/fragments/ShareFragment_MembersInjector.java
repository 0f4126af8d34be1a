/*
 * Injects a CompanyFragment. After the ListFragment injector runs, it sets the PresenceModel,
 * AppPreferences and Logger2 fields, calling each provider once per injection.
 */
package com.cytaza.chime.fragments;

import android.app.ListFragment;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ShareFragment_MembersInjector implements MembersInjector<CompanyFragment> {
  private final MembersInjector<ListFragment> fragmentInjector;
  private final Provider<PresenceModel> syncControllerProvider;
  private final Provider<AppPreferences> userPreferencesProvider;
  private final Provider<Logger2> loggerProvider;

  public ShareFragment_MembersInjector(
      MembersInjector<ListFragment> fragmentInjector,
      Provider<PresenceModel> syncControllerProvider,
      Provider<AppPreferences> userPreferencesProvider,
      Provider<Logger2> loggerProvider) {
    // The asserts take effect only with JVM assertions enabled. Otherwise a null provider is kept
    // and fails in injectMembers.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert syncControllerProvider != null;
    this.syncControllerProvider = syncControllerProvider;
    assert userPreferencesProvider != null;
    this.userPreferencesProvider = userPreferencesProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(CompanyFragment instance) {
    // A null fragment is rejected before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are filled before this fragment's three fields.
    fragmentInjector.injectMembers(instance);
    instance.syncController = syncControllerProvider.get();
    instance.userPreferences = userPreferencesProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<CompanyFragment> create(
      MembersInjector<ListFragment> fragmentInjector,
      Provider<PresenceModel> syncControllerProvider,
      Provider<AppPreferences> userPreferencesProvider,
      Provider<Logger2> loggerProvider) {
    return new ShareFragment_MembersInjector(
        fragmentInjector, syncControllerProvider, userPreferencesProvider, loggerProvider);
  }
}
