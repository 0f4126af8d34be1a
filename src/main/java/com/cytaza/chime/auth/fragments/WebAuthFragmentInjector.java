/*
 * Dagger MembersInjector for WebAuthFragment: injectMembers runs the Fragment-level injector
 * first, then assigns the package-private logger field from its provider. create is a static
 * factory for the same constructor.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.cytaza.chime.common.log.Logger2;

public final class WebAuthFragmentInjector implements MembersInjector<WebAuthFragment> {
  private final MembersInjector<Fragment> fragmentProvider;
  private final Provider<Logger2> loggerProvider;

  public WebAuthFragmentInjector(
      MembersInjector<Fragment> fragmentProvider, Provider<Logger2> loggerProvider) {  
    // These null checks run only when Java assertions are enabled.
    assert fragmentProvider != null;
    this.fragmentProvider = fragmentProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(WebAuthFragment instance) {  
    // A null target fails here, before either injector or provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentProvider.injectMembers(instance);
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<WebAuthFragment> create(
      MembersInjector<Fragment> fragmentProvider, Provider<Logger2> loggerProvider) {  
    return new WebAuthFragmentInjector(fragmentProvider, loggerProvider);
  }
}
