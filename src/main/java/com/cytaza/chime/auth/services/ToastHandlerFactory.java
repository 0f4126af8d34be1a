/*
 * Creates a new ToastHandler on every get, from the Context the provider supplies at that moment.
 * It then runs the members injector on it. There is no caching here.
 */
package com.cytaza.chime.auth.services;

import android.content.Context;

import com.cytaza.chime.auth.services.ChimeAccountAuthenticator.ToastHandler;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ToastHandlerFactory implements Factory<ToastHandler> {
  public ToastHandlerFactory(MembersInjector<ToastHandler> toastHandlerMembersInjector,
      Provider<Context> contextProvider) {
    assert toastHandlerMembersInjector != null;
    this.toastHandlerMembersInjector = toastHandlerMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ToastHandler get() {
    // The handler is built on the thread that calls get, so it binds to that thread's looper.
    ToastHandler instance = new ToastHandler(contextProvider.get());
    toastHandlerMembersInjector.injectMembers(instance);
    return instance;
  }

  private final MembersInjector<ToastHandler> toastHandlerMembersInjector;
  private final Provider<Context> contextProvider;

  public static Factory<ToastHandler> create(
      MembersInjector<ToastHandler> toastHandlerMembersInjector, Provider<Context> contextProvider) {
    // create only calls the constructor, so the same null assertions apply to both providers.
    return new ToastHandlerFactory(toastHandlerMembersInjector, contextProvider);
  }
}
