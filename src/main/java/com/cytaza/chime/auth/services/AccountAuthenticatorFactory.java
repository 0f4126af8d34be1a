/*
 * Supplies ChimeAccountAuthenticator objects to the dependency graph. Each call to get pulls one
 * value from each of the six providers and passes them to the constructor in parameter order. It
 * then runs the members injector on the new object before handing it back. Nothing is cached here,
 * so each get builds a new authenticator. DaggerAuthenticatorComponent wraps this factory in a
 * ScopedProvider to keep a single instance.
 */
package com.cytaza.chime.auth.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytaza.chime.auth.services.ChimeAccountAuthenticator.ToastHandler;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AccountAuthenticatorFactory implements Factory<ChimeAccountAuthenticator> {
  public AccountAuthenticatorFactory(
      MembersInjector<ChimeAccountAuthenticator> chimeAccountAuthenticatorMembersInjector,
      Provider<Context> contextProvider,
      Provider<ToastHandler> toastHandlerProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<FileAttachmentConfigUpdater> authUtilsProvider,
      Provider<DownloadCleaner> downloadStoreProvider,
      Provider<Logger2> loggerProvider) {
    // These assertions only run when the JVM has assertions enabled. Otherwise a null provider is
    // stored as is and fails later, with a NullPointerException inside get.
    assert chimeAccountAuthenticatorMembersInjector != null;
    this.chimeAccountAuthenticatorMembersInjector = chimeAccountAuthenticatorMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert toastHandlerProvider != null;
    this.toastHandlerProvider = toastHandlerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert authUtilsProvider != null;
    this.authUtilsProvider = authUtilsProvider;
    assert downloadStoreProvider != null;
    this.downloadStoreProvider = downloadStoreProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ChimeAccountAuthenticator get() {
    // The provider order must match the constructor's parameter order exactly, since several
    // parameters could be swapped silently if they shared a type.
    ChimeAccountAuthenticator instance = new ChimeAccountAuthenticator(
        contextProvider.get(),
        toastHandlerProvider.get(),
        preferencesProvider.get(),
        authUtilsProvider.get(),
        downloadStoreProvider.get(),
        loggerProvider.get());
    // Members injection runs only after the constructor returns, so any field injection sees a
    // fully built object. The component passes a no-op injector here.
    chimeAccountAuthenticatorMembersInjector.injectMembers(instance);
    return instance;
  }

  private final MembersInjector<ChimeAccountAuthenticator> chimeAccountAuthenticatorMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<ToastHandler> toastHandlerProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<FileAttachmentConfigUpdater> authUtilsProvider;
  private final Provider<DownloadCleaner> downloadStoreProvider;
  private final Provider<Logger2> loggerProvider;

  /**
   * Returns the Factory interface, not the concrete class, so callers depend only on get.
   */
  public static Factory<ChimeAccountAuthenticator> create(
      MembersInjector<ChimeAccountAuthenticator> chimeAccountAuthenticatorMembersInjector,
      Provider<Context> contextProvider,
      Provider<ToastHandler> toastHandlerProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<FileAttachmentConfigUpdater> authUtilsProvider,
      Provider<DownloadCleaner> downloadStoreProvider,
      Provider<Logger2> loggerProvider) {
    return new AccountAuthenticatorFactory(
        chimeAccountAuthenticatorMembersInjector,
        contextProvider,
        toastHandlerProvider,
        preferencesProvider,
        authUtilsProvider,
        downloadStoreProvider,
        loggerProvider);
  }
}
